/*
 * Handles the reply to a create-list request from UserListsActivity. The new list goes into the
 * host's shared list. When the screen was opened for a SKU it then switches to the picker;
 * otherwise it returns the list to the caller as JSON under NEW_LIST and closes.
 */
package com.dalnetia.vtex.activities;

import android.app.Activity;
import android.content.Context;

import com.dalnetia.vtex.models.ShoppingList;
import com.google.gson.Gson;

class AddListCallback extends UserListsActivity.ActivityCallback<ShoppingList> {

    final String name;
    final UserListsActivity host;

    AddListCallback(UserListsActivity host, Context context, String name) {
        // ActivityCallback is an inner class of UserListsActivity, so its constructor has to be
        // invoked on a host instance.
        host.super(context);
        this.host = host;
        this.name = name;
    }

    @Override
    protected void retryRequest() {
        host.createList(name, this);
    }

    @Override
    public void onResponse(ShoppingList response) {
        host.shoppingLists.add(response);
        if (host.selectedSku != null) {
            host.showFragment(host.getListFragment());
            host.hideProgress();
        } else {
            host.getIntent().putExtra("NEW_LIST", new Gson().toJson(response));
            host.setResult(Activity.RESULT_OK, host.getIntent());
            host.finish();
        }
    }
}
