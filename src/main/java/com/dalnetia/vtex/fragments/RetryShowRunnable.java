/*
 * Runs on the UI thread after a failed product load. It ends the host's loading state and shows
 * the retry button, whose click reloads the product.
 */
package com.dalnetia.vtex.fragments;

import android.view.View;

import com.bighouseapps.vtex.walmart.R;

class RetryShowRunnable implements Runnable {
    final ProductLoadCallback owner;

    RetryShowRunnable(ProductLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.fragment.shoppingActions == null) {
            return;
        }

        owner.fragment.shoppingActions.onLoadFinished();
        owner.view.findViewById(R.id.retry).setVisibility(View.VISIBLE);
    }
}
