/*
 * Callbacks to edit or add a shopping list, or to cancel the selection.
 */
package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.ShoppingList;

public interface ShoppingListSelection {

    void onEdit(ShoppingList shoppingList);

    void onCancelSelection();

    void onAdd(ShoppingList shoppingList);

}
