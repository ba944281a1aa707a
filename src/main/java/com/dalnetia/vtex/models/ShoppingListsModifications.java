/*
 * Tracks unsaved quantity changes of one SKU across several shopping lists. The constructor
 * records each list's current quantity as both the original and the modified value. Increment and
 * decrement change only the modified value. getModifiedIds and listWasModified report lists whose
 * two values differ, so a change that is undone counts as unmodified.
 */
package com.dalnetia.vtex.models;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingListsModifications {
    private final String sku;

    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, ListData> listsIdsAndQuantities;

    /**
     * Lists are keyed by id, so a list with a repeated id replaces the earlier entry.
     */
    public ShoppingListsModifications(String sku, List<ShoppingList> lists) {
        listsIdsAndQuantities = new HashMap<>();
        this.sku = sku;
        for (ShoppingList list: lists) {
            listsIdsAndQuantities.put(list.getId(), new ListData(list.getName(), list.getProductQuantity(sku)));
        }
    }

    /**
     * Returns false for an unknown list, or when the quantity is already 0. Example: a quantity of
     * 0 becomes -1, is clamped back to 0 and returns false.
     */
    public boolean decrementQuantity(Integer listId) {
        return listsIdsAndQuantities.containsKey(listId)
                && listsIdsAndQuantities.get(listId).add(-1);
    }

    public List<Integer> getModifiedIds() {
        List<Integer> listsIds = new ArrayList<>();
        for (Integer listId: listsIdsAndQuantities.keySet()) {
            if (listsIdsAndQuantities.get(listId).wasModified()) {
                listsIds.add(listId);
            }
        }
        return listsIds;
    }

    public List<String> getNames(List<Integer> ids) {
        List<String> names = new ArrayList<>();
        for (Integer id: ids) {
            if (listsIdsAndQuantities.containsKey(id)) {
                names.add(listsIdsAndQuantities.get(id).getName());
            }
        }
        return names;
    }

    /**
     * Returns the pending quantity, or 0 for a list that is not tracked.
     */
    public Integer getQuantity(Integer listId) {
        return listsIdsAndQuantities.containsKey(listId) ?
                listsIdsAndQuantities.get(listId).getModifiedQuantity() : 0;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Unknown list ids are ignored.
     */
    public void incrementQuantity(Integer listId) {
        if (listsIdsAndQuantities.containsKey(listId)) {
            listsIdsAndQuantities.get(listId).add(1);
        }
    }

    public boolean listWasModified(Integer listId) {
        return listsIdsAndQuantities.containsKey(listId)
                && listsIdsAndQuantities.get(listId).wasModified();
    }

    private class ListData {
        private final String name;
        private final Integer originalQuantity;
        private Integer modifiedQuantity;

        private ListData(String name, Integer quantity) {
            this.name = name;
            originalQuantity = quantity;
            modifiedQuantity = quantity;
        }

        /**
         * Quantities never go below 0; the return value tells whether the change was applied
         * without clamping.
         */
        boolean add(Integer quantity) {
            modifiedQuantity += quantity;
            if (modifiedQuantity < 0) {
                modifiedQuantity = 0;
                return false;
            }
            return true;
        }

        Integer getModifiedQuantity() {
            return modifiedQuantity;
        }

        String getName() {
            return name;
        }

        /**
         * Compares with equals, not ==, because Integer values above the small cached range are
         * separate objects.
         */
        boolean wasModified() {
            return !originalQuantity.equals(modifiedQuantity);
        }
    }
}
