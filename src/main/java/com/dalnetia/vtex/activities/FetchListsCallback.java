/*
 * Receives the user's shopping lists and hands them to ListsReadyRunnable on the UI thread, which
 * stores them and picks the fragment to show.
 */
package com.dalnetia.vtex.activities;

import android.content.Context;

import com.dalnetia.vtex.models.ShoppingList;

import java.util.List;

class FetchListsCallback extends UserListsActivity.ActivityCallback<List<ShoppingList>> {

    final UserListsActivity host;

    FetchListsCallback(UserListsActivity host, Context context) {
        host.super(context);
        this.host = host;
    }

    @Override
    protected void retryRequest() {
        host.fetchShoppingLists(this);
    }

    @Override
    public void onResponse(final List<ShoppingList> lists) {
        host.runOnUiThread(new ListsReadyRunnable(this, lists));
    }

    @Override
    public void onError(String error) {
        // Unlike the inherited onError, which only shows the message, this also closes the screen,
        // because no lists were loaded.
        host.showError(error);
        host.finish();
    }
}
