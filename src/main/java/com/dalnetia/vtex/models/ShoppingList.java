/*
 * Holds a named shopping list and how many of each SKU it contains. Gson fills skuItems from the
 * "skus" JSON array. setSkus copies those items into skusMap, which is what the quantity, listing
 * and emptiness methods read. Both collections are created lazily through private getters, so they
 * are never read as null. updateAvailability and deleteProducts trim SKUs no longer wanted.
 */
package com.dalnetia.vtex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingList {
    private final Integer id;
    private String name;
    @SerializedName("skus")
    private List<SkuItem> skuItems;
    /**
     * Keyed by SKU id; a repeated SKU in skuItems keeps the last quantity copied in.
     */
    private HashMap<String, Integer> skusMap;

    public ShoppingList(String name) {
        this.id  = null;
        this.name = name;
    }

    public ShoppingList(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies both collections into fresh ones, so later changes to one list's collections do not
     * affect the other's.
     */
    public ShoppingList(ShoppingList list) {
        this.id = list.id;
        this.name = list.name;
        getSkuItems().addAll(list.getSkuItems());
        getSkusMap().putAll(list.getSkusMap());
    }

    private List<SkuItem> getSkuItems() {
        if (skuItems == null) {
            skuItems = new ArrayList<>();
        }
        return skuItems;
    }

    private HashMap<String, Integer> getSkusMap() {
        if (skusMap == null) {
            skusMap = new HashMap<>();
        }
        return skusMap;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProductQuantity(String skuId) {
        // An unknown SKU counts as quantity 0 instead of null.
        if (!getSkusMap().containsKey(skuId)) {
            return 0;
        }
        return getSkusMap().get(skuId);
    }

    public List<String> getSkusList() {
        return new ArrayList<>(getSkusMap().keySet());
    }

    public int getTotalProductsQuantity() {
        int totalQuantity = 0;
        for (Integer quantity: getSkusMap().values()) {
            totalQuantity += quantity;
        }
        return totalQuantity;
    }

    public boolean isEmpty() {
        return getSkusMap().isEmpty();
    }

    /**
     * Removes the SKUs from skuItems and from skusMap, so the quantities and isEmpty follow.
     */
    public void deleteProducts(List<String> productsIds) {
        List<SkuItem> skusToDelete = new ArrayList<>();
        for (SkuItem item: getSkuItems()) {
            if (productsIds.contains(item.getSku()))  {
                skusToDelete.add(item);
            }
        }
        getSkuItems().removeAll(skusToDelete);
        getSkusMap().keySet().removeAll(productsIds);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes the Gson-filled items of another list, often a freshly parsed one, and merges them
     * into this list's map; a null list is ignored.
     */
    public void setSkus(ShoppingList list) {
        if (list == null) {
            return;
        }
        for (SkuItem item: list.getSkuItems()) {
            getSkusMap().put(item.getSku(), item.getQuantity());
        }
    }

    /**
     * Keeps only SKUs that appear among the given products' SKUs, and removes the rest from
     * skusMap only. Ids are gathered first and removed afterwards, because removing while
     * iterating keySet would throw ConcurrentModificationException.
     */
    public void updateAvailability(List<Product> products) {
        List<String> availableSkusIds = new ArrayList<>();
        for (Product product: products) {
            for (Sku sku: product.getSkus()) {
                availableSkusIds.add(sku.getId());
            }
        }
        List<String> unavailableIds = new ArrayList<>();
        for (String id: getSkusMap().keySet()) {
            if (!availableSkusIds.contains(id)) {
                unavailableIds.add(id);
            }
        }
        for (String id: unavailableIds) {
            getSkusMap().remove(id);
        }
    }

    private class SkuItem {
        private final Integer quantity;
        private final String sku;

        private SkuItem(String skuId, Integer quantity) {
            sku = skuId;
            this.quantity = quantity;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public String getSku() {
            return sku;
        }
    }
}
