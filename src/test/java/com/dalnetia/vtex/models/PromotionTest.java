/*
 * Checks Promotion and PromotionCache. It covers how a promotion name yields a label, a label
 * priority and a badge image. It also covers which products a cached promotion applies to, and
 * which label a SKU shows. Promotions are read from JSON with a Gson whose dates are epoch
 * milliseconds. Active promotions run from an hour ago to an hour ahead, and the cache is cleared
 * after each test.
 */
package com.dalnetia.vtex.models;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.PromotionCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Promotion names (label, label priority, badge), which products they apply to, and when. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    /**
     * This Gson reads each Date as a number of epoch milliseconds, so start and end can be written
     * as plain numbers.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class,
            (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong())).create();

    @After
    public void clearPromotions() {
        // PromotionCache is a singleton, so its promotions are cleared to stop them reaching other
        // tests.
        PromotionCache.getInstance().setPromotions(null, 0);
    }

    /**
     * rules holds extra JSON fields, such as categories or exclude_skus, that are added to the
     * object.
     */
    private static Promotion promotion(String name, String priority, String rules) {
        long now = System.currentTimeMillis();
        return GSON.fromJson("{\"name\": \"" + name + "\", \"priority\": \"" + priority + "\", \"start\": "
                + (now - HOUR) + ", \"end\": " + (now + HOUR) + (rules.isEmpty() ? "" : ", " + rules) + "}", Promotion.class);
    }

    /**
     * parseLabel must run before getLabelName or getLabelPriority give the parsed values.
     */
    private static Promotion labelled(String name, String priority, String rules) {
        Promotion promotion = promotion(name, priority, rules);
        promotion.parseLabel();
        return promotion;
    }

    @Test
    public void labelIsTheTextAfterTheLastDashAndItsPriorityTheTwoDigitsBeforeTheOnlyDash() {
        // From "label:10-Aun mas bajo" the label is "Aun mas bajo" and the priority is 10.
        Promotion promotion = labelled("label:10-Aun mas bajo", "1", "");
        assertEquals("Aun mas bajo", promotion.getLabelName());
        assertEquals(Integer.valueOf(10), promotion.getLabelPriority());

        // When the part before the dash is not two digits, or there is more than one dash, the
        // priority is 99. The label is still the text after the last dash.
        assertEquals(Integer.valueOf(99), labelled("label:AB-Oferta", "1", "").getLabelPriority());
        Promotion twoDashes = labelled("label:1-10-Oferta", "1", "");
        assertEquals("Oferta", twoDashes.getLabelName());
        assertEquals(Integer.valueOf(99), twoDashes.getLabelPriority());
        // A name with no label prefix is used whole as the label.
        assertEquals("Imbatible", labelled("Imbatible", "1", "").getLabelName());
    }

    @Test
    public void badgeIsFoundByTheWholeNameOrThePartAfterTheColon() {
        // The name is trimmed before lookup, and a "prefix:" name is looked up by the part after
        // the colon.
        assertEquals(R.drawable.ic_imbatible, promotion(" Imbatible ", "1", "").getPromotionImageResource());
        assertEquals(R.drawable.ic_nuestras_marcas, promotion("promo:Nuestras marcas", "1", "").getPromotionImageResource());
        // For a name with no matching badge, the test expects a NullPointerException rather than a
        // default image.
        try {
            promotion("promo:otra", "1", "").getPromotionImageResource();
            fail("a promotion without a badge has no image");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void promotionAppliesToAProductItIncludesAndDoesNotExclude() {
        // Promotions limited to sales channels match when the channel is the current store's
        // channel, and the channel with "0" appended is one that does not match.
        String channel = Cart.getInstance().getStore().getSalesChannel();
        List<Promotion> promotions = Arrays.asList(
                promotion("by category", "2", "\"categories\": [\"3\"]"),
                promotion("by brand", "1", "\"brands\": [\"7\"], \"sales_channels\": [\"" + channel + "\"]"),
                promotion("excluded sku", "3", "\"categories\": [\"3\"], \"exclude_skus\": [\"REF1\"]"),
                promotion("excluded category", "3", "\"categories\": [\"1\"], \"exclude_categories\": [\"3\"]"),
                promotion("other channel", "3", "\"categories\": [\"3\"], \"sales_channels\": [\"" + channel + "0\"]"),
                promotion("other category", "3", "\"categories\": [\"9\"]"));
        // The second argument is a time one hour ahead.
        PromotionCache.getInstance().setPromotions(promotions, System.currentTimeMillis() + HOUR);
        Product product = new Product();
        product.setCategoriesId("/1/3/");
        Sku sku = new Sku();
        sku.setRefId("REF1");
        sku.setBrandId(7);
        product.addSku(sku);

        // The product has categories 1 and 3, and its SKU has brand 7 and ref REF1. The category-3
        // and brand-7 promotions match. The others fail on the SKU exclusion, the category-3
        // exclusion, the other channel, or category 9.
        PromotionCache.getInstance().applyToProduct(product);

        List<String> names = new ArrayList<>();
        for (Promotion promotion : sku.getPromotionList()) {
            names.add(promotion.getName());
        }
        // Ordered by the promotions' own priority.
        assertEquals(Arrays.asList("by brand", "by category"), names);
        assertTrue(sku.hasCurrentPromotions());
    }

    @Test
    public void skuShowsTheCurrentLabelWithTheLowestLabelPriority() {
        long now = System.currentTimeMillis();
        // This promotion ended a millisecond ago, so it is no longer current.
        Promotion ended = GSON.fromJson("{\"name\": \"label:01-Vencida\", \"priority\": \"3\", \"start\": "
                + (now - 2 * HOUR) + ", \"end\": " + (now - 1) + "}", Promotion.class);
        ended.parseLabel();
        assertFalse(ended.isCurrent());
        Sku sku = new Sku();
        // The second argument is the time given to addPromotion. When it is already past, no
        // promotion is kept, as the last case shows.
        sku.addPromotion(labelled("label:20-Veinte", "1", ""), now + HOUR);
        sku.addPromotion(labelled("label:05-Cinco", "2", ""), now + HOUR);
        sku.addPromotion(ended, now + HOUR);

        // Among current labels, 05 beats 20. The ended promotion's 01 is lower but is skipped.
        assertEquals("Cinco", sku.getLabelName());
        assertTrue(sku.hasLabelPromotion());

        // An ended promotion sorted first, with the lowest label priority, gives way to a current one.
        Promotion endedFirst = GSON.fromJson("{\"name\": \"label:01-Vencida\", \"priority\": \"0\", \"start\": "
                + (now - 2 * HOUR) + ", \"end\": " + (now - 1) + "}", Promotion.class);
        endedFirst.parseLabel();
        Sku afterEnded = new Sku();
        afterEnded.addPromotion(labelled("label:20-Veinte", "1", ""), now + HOUR);
        afterEnded.addPromotion(endedFirst, now + HOUR);
        assertEquals("Veinte", afterEnded.getLabelName());

        // Once the promotions' time is over the SKU shows none of them.
        Sku outdated = new Sku();
        outdated.addPromotion(labelled("label:05-Cinco", "2", ""), now - 1);
        assertTrue(outdated.getPromotionList().isEmpty());
        assertFalse(outdated.hasLabelPromotion());
    }
}
