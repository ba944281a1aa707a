package com.dalnetia.vtex.adapters;

import android.content.Context;

import com.dalnetia.vtex.callbacks.ShoppingListSelection;

/**
 * Uses the inherited behavior unchanged.
 */
public class SearchableSelectorAdapter extends ShoppingListSelectorAdapter {

    public SearchableSelectorAdapter(Context context, ShoppingListSelection listener) {
        super(context, listener);
    }
}
