/*
 * Matches SKUs to cart compatibility rules held in a lazily created singleton. setCompatibilities
 * replaces the rule list, runs buildConditions on every rule and records a food-type rule as the
 * fallback. resolveCompatibility keeps a compatibility the SKU already has. Otherwise it walks the
 * SKU's category IDs from last to first, tries every rule on each one, and falls back to the food
 * rule.
 */
package com.dalnetia.vtex.helpers;

import com.dalnetia.vtex.models.CartCompatibility;
import com.dalnetia.vtex.models.Sku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartCompatibilityManager {
    private static CartCompatibilityManager instance;
    private final List<CartCompatibility> compatibilities = new ArrayList<>();
    private CartCompatibility foodCompatibility;

    public static CartCompatibilityManager getInstance() {
        if (instance == null) {
            instance = new CartCompatibilityManager();
        }
        return instance;
    }

    /**
     * Empties only the rule list and keeps foodCompatibility, so lookups after clear still fall
     * back to it.
     */
    public void clear() {
        compatibilities.clear();
    }

    /**
     * Shorthand for a lookup that writes the result back to the SKU and logs it.
     */
    public CartCompatibility findCompatibility(Sku sku) {
        return resolveCompatibility(sku, true);
    }

    public CartCompatibility resolveCompatibility(Sku sku, boolean updateSku) {
        CartCompatibility output = sku.getCartCompatibility();
        // The reverse runs on a copy, so the SKU's own list keeps its order.
        ArrayList<String> categoryIds = new ArrayList<>(sku.getCategoryIds());
        Collections.reverse(categoryIds);

        // Both loops stop as soon as output is set, including when the SKU already had a value.
        // Example: categories [A, B, C] are tried as C, B, A, and C is checked against every rule
        // before B; the first rule that accepts wins.
        for (int i = 0; i < categoryIds.size() && output == null; i++) {
            String categoryId = categoryIds.get(i);
            for (int j = 0; j < compatibilities.size() && output == null; j++) {
                CartCompatibility cartCompatibility = compatibilities.get(j);
                if (cartCompatibility.isCompatibleWith(sku, categoryId)) {
                    output = cartCompatibility;
                }
            }
        }

        if (output == null) {
            output = foodCompatibility;
        }
        // The result, null included, is written back only when updateSku is set; that flag also
        // controls logging.
        if (updateSku) {
            sku.setCartCompatibility(output);
        }

        if (sku != null && output != null && updateSku) {
            AppLogger.info("CartCompatibility", "SKU-ID [" + sku.getId() + "] SKU-NAME [" + sku.getName() + "] COMPATIBILITY [" + output.getCartName() + "].");
        }
        return output;
    }

    public CartCompatibility getFoodCompatibility() {
        return foodCompatibility;
    }

    public void setCompatibilities(List<CartCompatibility> compatibilities) {
        clear();
        if (compatibilities != null) {
            this.compatibilities.addAll(compatibilities);
        }

        // A new list without a food type leaves no fallback.
        foodCompatibility = null;
        // When several rules are food type, the last one in list order becomes the fallback.
        for (CartCompatibility compatibility : this.compatibilities) {
            compatibility.buildConditions();
            if (compatibility.isTypeFood()) {
                foodCompatibility = compatibility;
            }
        }
    }
}
