/*
 * Hides the related-products progress indicator when no category matches the current product.
 */
package com.dalnetia.vtex.fragments;

import android.view.View;

import com.bighouseapps.vtex.walmart.R;

class RelatedProgressHider implements Runnable {
    final CategoryLookupCallback owner;

    RelatedProgressHider(CategoryLookupCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.view.findViewById(R.id.relatedProgress).setVisibility(View.GONE);
    }
}
