/*
 * Handles the reply to a fetch of the user's shopping lists on the UI thread. A non-empty result
 * goes on to the product fetch, an empty one only hides the progress view, and an error shows a
 * toast and leaves the screen.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.content.Context;

import com.dalnetia.vtex.models.ShoppingList;

import java.util.List;

class FetchListsCallback extends ShoppingListsFragment.AuthenticatedCallback<List<ShoppingList>> {

    final ShoppingListsFragment fragment;
    final Activity activity;

    FetchListsCallback(ShoppingListsFragment fragment, Context context, Activity activity) {
        // The enclosing fragment instance is needed because AuthenticatedCallback is an inner
        // class.
        fragment.super(context);

        this.fragment = fragment;
        this.activity = activity;
    }

    private void handleError(String msg) {
        fragment.showError(msg);
        // Without its lists the screen has nothing to show, so an error also pops it off the back
        // stack.
        fragment.tracker.popBackStackSafely();
    }

    private void handleLists(List<ShoppingList> lists) {
        // The fragment's list object is kept and refilled in place, because fetchProducts and the
        // adapter both read that same reference.
        fragment.lists.clear();
        fragment.lists.addAll(lists);
        if (fragment.lists.isEmpty()) {
            fragment.hideProgress();
        } else {
            fragment.fetchProducts();
        }
    }

    @Override
    protected void retryRequest() {
        fragment.requestShoppingLists(activity, FetchListsCallback.this);
    }

    @Override
    public void onError(final String msg) {
        if (activity != null) {
            activity.runOnUiThread(() -> handleError(msg));
        }
    }

    @Override
    public void onResponse(List<ShoppingList> lists) {
        if (activity != null) {
            activity.runOnUiThread(() -> handleLists(lists));
        }
    }

}
