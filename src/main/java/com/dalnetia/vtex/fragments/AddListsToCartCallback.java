/*
 * Handles the reply to a delete-lists request for ShoppingListsFragment. Success removes the
 * selected lists from the adapter and hides the progress view, and an error shows a toast; both
 * run on the UI thread of the given activity. A retry resends the same ids with this same
 * callback.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.content.Context;

import java.util.List;

class AddListsToCartCallback extends ShoppingListsFragment.AuthenticatedCallback<Object> {

    final ShoppingListsFragment fragment;
    final Activity activity;
    final List ids;

    AddListsToCartCallback(ShoppingListsFragment fragment, Context context, Activity activity, List ids) {
        // AuthenticatedCallback is an inner class of ShoppingListsFragment, so it has to be
        // constructed against an enclosing fragment instance.
        fragment.super(context);

        this.fragment = fragment;
        this.activity = activity;
        this.ids = ids;
    }

    private void handleError(String msg) {
        fragment.showError(msg);
    }

    private void onListsDeleted() {
        fragment.adapter.removeSelectedLists();
        fragment.hideProgress();
    }

    @Override
    protected void retryRequest() {
        fragment.requestDeleteLists(activity, ids, AddListsToCartCallback.this);
    }

    @Override
    public void onError(final String msg) {
        if (activity != null) {
            activity.runOnUiThread(() -> handleError(msg));
        }
    }

    @Override
    public void onResponse(Object ping) {
        if (activity != null) {
            activity.runOnUiThread(() -> onListsDeleted());
        }
    }
}
