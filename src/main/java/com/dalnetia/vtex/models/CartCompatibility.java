package com.dalnetia.vtex.models;

import java.util.HashSet;
import java.util.Set;

/**
 * A cart type rule of the "IC" data entity, read through Gson from a JSON array such as
 * [{"cartType": "food", "cartName": "Supermercado", "conditions": ""},
 *  {"cartType": "electro", "cartName": "Electro", "conditions": "1000012,1000034"}].
 * conditions lists the category ids (separated by commas) whose SKUs go in this cart type; a SKU
 * that no rule claims gets the "food" rule. A food cart takes SKUs of any type and becomes the
 * other type when such a SKU joins it; carts of two different non-food types cannot be mixed.
 */
public class CartCompatibility {
    private static final String TYPE_FOOD = "food";

    /**
     * Filled by Gson from the JSON keys of the same names.
     */
    private String cartType;
    private String cartName;
    private String conditions;
    /**
     * The parsed conditions; transient because the rules are written back to the cache as read.
     */
    private transient Set<String> categoryIds;

    public String getCartName() {
        return cartName;
    }

    public boolean isTypeFood() {
        // The match ignores case, so "FOOD" also counts as food.
        return TYPE_FOOD.equalsIgnoreCase(cartType);
    }

    /**
     * Parses conditions into its category ids; must run before isCompatibleWith(Sku, String).
     */
    public void buildConditions() {
        // The set is always non-null after this. Null or blank conditions claim no category. For
        // example, "1000012, ,1000034" gives {1000012, 1000034}.
        categoryIds = new HashSet<>();
        if (conditions == null) {
            return;
        }
        for (String id : conditions.split(",")) {
            if (!id.trim().isEmpty()) {
                categoryIds.add(id.trim());
            }
        }
    }

    /**
     * Whether this rule claims the SKU through the given one of its category ids.
     */
    public boolean isCompatibleWith(Sku sku, String categoryId) {
        // The SKU is not consulted. Before buildConditions this always returns false.
        return categoryIds != null && categoryIds.contains(categoryId);
    }

    /**
     * Whether a cart of this type may take a SKU of the other type. A SKU with no type (null)
     * goes with any cart.
     */
    public boolean isCompatibleWith(CartCompatibility other) {
        // For example, food with electro is true, electro with electro is true, and electro with
        // another non-food type is false.
        return other == null || isTypeFood() || other.isTypeFood() || isSameType(other);
    }

    /**
     * Whether a cart of this type turns into the other type when it takes such a SKU: only a food
     * cart does, and only for a non-food type.
     */
    public boolean isReplacedBy(CartCompatibility other) {
        // For example, a food cart taking an electro SKU is true, and an electro cart taking a
        // food SKU is false.
        return other != null && isTypeFood() && !other.isTypeFood();
    }

    private boolean isSameType(CartCompatibility other) {
        // Two null types count as the same type. The comparison ignores case.
        return cartType == null ? other.cartType == null : cartType.equalsIgnoreCase(other.cartType);
    }
}
