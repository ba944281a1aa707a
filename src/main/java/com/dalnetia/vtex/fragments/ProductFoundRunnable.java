/*
 * Runs on the UI thread with a loaded product. It ends loading, stores the product on the
 * fragment, reports the view to analytics, and binds the product into the page.
 */
package com.dalnetia.vtex.fragments;

import com.dalnetia.vtex.models.Product;

class ProductFoundRunnable implements Runnable {
    final ProductLoadCallback owner;
    final Product product;

    ProductFoundRunnable(ProductLoadCallback owner, Product product) {
        this.owner = owner;
        this.product = product;
    }

    @Override
    public void run() {
        // onDetach clears this listener, so a detached fragment binds nothing.
        if (owner.fragment.shoppingActions == null) {
            return;
        }

        owner.fragment.shoppingActions.onLoadFinished();
        owner.fragment.product = product;
        owner.fragment.analytics.onProductViewed(owner.fragment.product.getId(), owner.fragment.product.getName());
        owner.fragment.bindProduct(owner.view);
    }
}
