package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.ShoppingListsModifications;

/**
 * The list picker's buttons: new list, close, and save with the changed quantities.
 */
public interface ShoppingListsListener {

    void onNewListClicked();

    void onPickerClosed();

    void onModified(ShoppingListsModifications shoppingListsModifications);

}
