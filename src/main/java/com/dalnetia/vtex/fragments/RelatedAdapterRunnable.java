/*
 * Runs on the UI thread with the related-products search result. It builds the related list's
 * adapter through AppUtils and stores it on the fragment so refreshData can notify it. Item
 * actions go to a CartSelectionListener that holds this runnable.
 */
package com.dalnetia.vtex.fragments;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Product;

import java.util.ArrayList;

class RelatedAdapterRunnable implements Runnable {
    final RelatedFetchCallback owner;
    final Object results;

    RelatedAdapterRunnable(RelatedFetchCallback owner, Object results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void run() {
        CategoryLookupCallback lookup = owner.owner;
        lookup.fragment.relatedAdapter = AppUtils.createProductAdapter(lookup.view, (ArrayList<Product>) results, R.id.related, R.id.relatedProgress, "ORDERS", lookup.fragment.shoppingActions, new CartSelectionListener(this), true);
    }
}
