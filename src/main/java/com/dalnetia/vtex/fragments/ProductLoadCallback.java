/*
 * Bridges ProductListener events, which may arrive on a network thread, to the product page. Each
 * event posts a matching runnable to the activity's UI thread, carrying this callback so the
 * runnable can reach the fragment and root view. A failure shows retry, not-found shows the
 * not-found view, a found product is bound, and an empty EAN result shows an error message.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.view.View;

import com.dalnetia.vtex.callbacks.ProductListener;
import com.dalnetia.vtex.models.Product;

class ProductLoadCallback implements ProductListener {
    final ProductPageFragment fragment;
    final View view;

    ProductLoadCallback(ProductPageFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onLoadFailed() {
        Activity activity = fragment.getActivity();

        // Every event is dropped when the fragment has no activity.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new RetryShowRunnable(this));
    }

    @Override
    public void onNotFound() {
        Activity activity = fragment.getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new NotFoundRunnable(this));
    }

    @Override
    public void onProductFound(Product product) {
        Activity activity = fragment.getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new ProductFoundRunnable(this, product));
    }

    @Override
    public void onEmpty(){
        Activity activity = fragment.getActivity();

        if (activity == null){
            return;
        }

        activity.runOnUiThread(new ErrorMessageRunnable(this));
    }
}
