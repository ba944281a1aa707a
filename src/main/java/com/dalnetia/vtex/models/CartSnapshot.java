package com.dalnetia.vtex.models;

import com.dalnetia.vtex.data.DateTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cart kept on the account for cart sync, read and written through Gson as
 * {"skus": {"<skuId>": quantity, ...}, "dateCreated": "2020-01-31T10:15:00Z"}. A snapshot built
 * from the local cart has no date (the server sets it), so none is sent.
 */
public class CartSnapshot {
    /**
     * A LinkedHashMap keeps the cart's order, so getSkuList gives the SKUs in the order they were
     * put in.
     */
    private LinkedHashMap<String, Integer> skus;
    /**
     * An ISO-8601 string; the adapter is named here because the service's Gson has none for Date.
     */
    @JsonAdapter(DateTypeAdapter.class)
    private Date dateCreated;

    /**
     * Takes each cart SKU id with its selected quantity.
     */
    public CartSnapshot(Cart cart) {
        skus = new LinkedHashMap<>();
        // Each SKU id maps to its selected quantity; the quantity is read once here and not
        // updated later.
        for (Map.Entry<String, Sku> entry : cart.getItems().entrySet()) {
            skus.put(entry.getKey(), entry.getValue().getSelectedQuantity());
        }
    }

    /**
     * This class has no no-argument constructor, so Gson fills it without running one, and skus is
     * null when the body has no "skus" key. Every reader goes through here to get an empty map
     * instead.
     */
    private Map<String, Integer> getSkus() {
        if (skus == null) {
            skus = new LinkedHashMap<>();
        }
        return skus;
    }

    /**
     * 0 for a SKU the snapshot does not hold.
     */
    public int getSkuQuantity(String skuId) {
        Integer quantity = getSkus().get(skuId);
        return quantity == null ? 0 : quantity;
    }

    public List<String> getSkuList() {
        // A new list each call, so changing it leaves the snapshot as it is.
        return new ArrayList<>(getSkus().keySet());
    }

    /**
     * The total number of units across all SKUs.
     */
    public int getProductsQuantity() {
        int quantity = 0;
        for (Integer value : getSkus().values()) {
            // A SKU sent as null counts as 0 units, e.g. {"1": 2, "2": null} gives 2.
            quantity += value == null ? 0 : value;
        }
        return quantity;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
