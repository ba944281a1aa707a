/*
 * Waits for the reply to a SKU update across lists. It keeps the modifications so a retry can
 * resend them, and it keeps the changed ids so the result can name them.
 */
package com.dalnetia.vtex.activities;

import android.content.Context;

import com.dalnetia.vtex.models.ShoppingListsModifications;

import java.util.List;

class ModifyListsCallback extends UserListsActivity.ActivityCallback<Object> {

    final UserListsActivity host;
    final ShoppingListsModifications modifications;
    final List modifiedIds;

    ModifyListsCallback(UserListsActivity host, Context context, ShoppingListsModifications modifications, List modifiedIds) {
        host.super(context);
        this.host = host;
        this.modifications = modifications;
        this.modifiedIds = modifiedIds;
    }

    @Override
    protected void retryRequest() {
        host.updateLists(modifications, this);
    }

    @Override
    public void onResponse(Object response) {
        // The response body is never read. Any success posts ModifiedNamesRunnable to the UI
        // thread. Failures go to the inherited onError, which shows a toast and leaves the screen
        // open.
        host.runOnUiThread(new ModifiedNamesRunnable(this));
    }
}
