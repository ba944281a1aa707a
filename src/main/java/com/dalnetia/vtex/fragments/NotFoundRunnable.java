/*
 * Runs on the UI thread when a lookup finds nothing. Unless the host listener is gone, it ends
 * loading and shows the not-found view, which opens search when tapped.
 */
package com.dalnetia.vtex.fragments;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.AppUtils;

class NotFoundRunnable implements Runnable {
    final ProductLoadCallback owner;

    NotFoundRunnable(ProductLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.fragment.shoppingActions == null) {
            return;
        }

        owner.fragment.shoppingActions.onLoadFinished();
        AppUtils.showView(owner.view.findViewById(R.id.productNotFound));
    }
}
