package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.ShoppingListsModifications;

/**
 * Brackets a shopping list sync with start and end events and reports modifications.
 */
public interface ShoppingListsListener {

    void onNewListClicked();

    void onPickerClosed();

    void onModified(ShoppingListsModifications shoppingListsModifications);

}
