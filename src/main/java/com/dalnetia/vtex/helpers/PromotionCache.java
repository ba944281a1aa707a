/*
 * Lazily created singleton that holds the promotions loaded by PromotionRepository and their
 * expiration, and attaches matching promotions to SKUs. setPromotions replaces the list and parses
 * labels. While the expiration has not passed, applyToProduct and applyToSku clear a SKU's
 * promotions. They then add each promotion that fits the current cart store's sales channel,
 * passes every exclusion and meets at least one inclusion rule.
 */
package com.dalnetia.vtex.helpers;

import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Promotion;
import com.dalnetia.vtex.models.Sku;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PromotionCache {
    private static PromotionCache instance;
    private final List<Promotion> promotions = new ArrayList<>();
    private Long expiration;

    private PromotionCache() {}

    public static PromotionCache getInstance() {
        if (instance == null) {
            instance = new PromotionCache();
        }
        return instance;
    }

    public void clear() {
        promotions.clear();
    }

    public void applyToProduct(Product product) {
        // Once the expiration has passed, or before any setPromotions call, the SKU is left
        // untouched and keeps the promotions it already had.
        if (expiration != null && new Date().getTime() < expiration) {
            Sku sku = product.getMainSku();
            sku.clearPromotions();
            for (Promotion promotion : promotions) {
                String channel = Cart.getInstance().getStore().getSalesChannel();
                // Product checks add category exclusion and inclusion through the product's
                // category IDs, and match the brand by getBrandId.
                if (promotion.hasSalesChannel(channel) && !promotion.hasExcludedSku(sku.getRefId()) &&
                        !promotion.hasExcludedCategory(product.getCategoriesId()) && !sku.hasPrefix(promotion.getExcludedSkuPrefixes()) &&
                        (promotion.hasProductRefId(sku.getRefId()) || promotion.hasCategory(product.getCategoriesId()) || promotion.hasBrand(sku.getBrandId()) ||
                        promotion.hasSku(sku.getRefId()) || promotion.hasSkuGroup2(sku.getRefId()) || sku.hasPrefix(promotion.getSkuPrefixes()))) {
                    sku.addPromotion(promotion, expiration);
                }
            }
        }
    }

    public void applyToSku(Sku sku) {
        if (expiration != null && new Date().getTime() < expiration) {
            sku.clearPromotions();
            for (Promotion promotion : promotions) {
                String channel = Cart.getInstance().getStore().getSalesChannel();
                // Unlike applyToProduct, no category rules apply here, and the brand is matched
                // with getBrand rather than getBrandId.
                if (promotion.hasSalesChannel(channel) && !promotion.hasExcludedSku(sku.getRefId()) && !sku.hasPrefix(promotion.getExcludedSkuPrefixes()) &&
                        (promotion.hasProductRefId(sku.getRefId()) || promotion.hasBrand(sku.getBrand()) || promotion.hasSku(sku.getRefId()) || promotion.hasSkuGroup2(sku.getRefId()) ||
                                sku.hasPrefix(promotion.getSkuPrefixes()))) {
                    sku.addPromotion(promotion, expiration);
                }
            }
        }
    }

    public void setPromotions(List<Promotion> promotions, long expiration) {
        this.expiration = expiration;
        this.promotions.clear();
        if (promotions != null) {
            this.promotions.addAll(promotions);
        }

        for (Promotion promotion : this.promotions) {
            // Labels are parsed once per load, and only for promotions that have one.
            if (promotion.hasLabel()) {
                promotion.parseLabel();
            }
        }
    }
}
