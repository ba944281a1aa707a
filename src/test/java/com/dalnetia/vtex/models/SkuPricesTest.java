/*
 * Checks a Sku's price arithmetic under Robolectric: each test builds a SKU with the sku helper
 * from a unit, a unit multiplier, a best price and a list price, then asserts what its getters
 * derive. The helpers money and formatted let expected text follow the app's default currency
 * format, and turn the callback-style formatted getters into plain return values. The tests cover
 * scaling by the multiplier, included tax, the discounted price and percentage, legal and per-unit
 * prices, weight text both ways, and the stock and quantity bounds.
 */
package com.dalnetia.vtex.models;

import com.dalnetia.vtex.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A SKU's prices, legal and unit prices, discount, weights and quantity bounds. */
@RunWith(RobolectricTestRunner.class)
public class SkuPricesTest {

    /**
     * Tolerance for double comparisons, since values like 0.5 × 10 come out of floating-point
     * arithmetic.
     */
    private static final double DELTA = 0.0001;

    /**
     * Formats through the default AppConfig, so expected strings match whatever currency format
     * that config sets.
     */
    private static String money(double value) {
        return AppConfig.getDefaultConfig().formatCurrency(value);
    }

    /**
     * The result is read right after accept, so a getter must call back synchronously; "not
     * called" is left if it never does, and a null means it called back with null.
     */
    private static String formatted(java.util.function.Consumer<com.dalnetia.vtex.callbacks.ValueCallback<String>> call) {
        final String[] result = {"not called"};
        call.accept(value -> result[0] = value);
        return result[0];
    }

    /**
     * Id is fixed at "10"; tax and selling price stay at their defaults until a test sets them.
     */
    private static Sku sku(String unit, double multiplier, double bestPrice, double listPrice) {
        Sku sku = new Sku();
        sku.setId("10");
        sku.setMeasurementUnit(unit);
        sku.setUnitMultiplier(multiplier);
        sku.setBestPrice(bestPrice);
        sku.setListPrice(listPrice);
        return sku;
    }

    @Test
    public void pricesScaleByTheUnitMultiplierAndTakeTheTaxWhenIncluded() {
        // Multiplier 0.5 halves both prices: best 10 gives 5 and list 20 gives 10.
        Sku sku = sku("kg", 0.5, 10, 20);
        assertEquals(5, sku.getBestPrice(), DELTA);
        assertEquals(10, sku.getListPrice(), DELTA);

        // The included tax of 1 is added after scaling, not scaled: 5 becomes 6 and 10 becomes 11.
        sku.setTax(1);
        sku.setIncludeTaxInPrice(true);
        assertEquals(6, sku.getBestPrice(), DELTA);
        assertEquals(11, sku.getListPrice(), DELTA);
    }

    @Test
    public void discountedPriceIsTheLowerOfBestAndSellingPrice() {
        Sku sku = sku("un", 1, 100, 120);
        assertEquals(100, sku.getDiscountedPrice(), DELTA);

        // A selling price only counts when below the best price: 80 wins, while 130 leaves 100.
        sku.setSellingPrice(80);
        assertEquals(80, sku.getDiscountedPrice(), DELTA);
        sku.setSellingPrice(130);
        assertEquals(100, sku.getDiscountedPrice(), DELTA);
    }

    @Test
    public void discountedPriceAndDiscountTakeTheIncludedTaxOnce() {
        Sku sku = sku("un", 1, 100, 120);
        sku.setTax(10);
        sku.setIncludeTaxInPrice(true);

        // 100 plus tax 10 gives 110; "15% OFF" matches a gap of 20 over a taxed list price of 130
        // (about 15.4%), not the untaxed 20 over 120 (about 16.7%).
        assertEquals(110, sku.getDiscountedPrice(), DELTA);
        assertEquals("15% OFF", sku.getPriceDiffPercentageFormatted(RuntimeEnvironment.getApplication()));
        sku.setSellingPrice(80);
        // The selling price 80 also gets the tax once, giving 90.
        assertEquals(90, sku.getDiscountedPrice(), DELTA);
    }

    @Test
    public void legalPriceDividesTheBestPriceByItsMultiplier() {
        Sku sku = sku("un", 1, 100, 100);
        // With no legal price the getter calls back with null rather than skipping the callback.
        assertNull(formatted(sku::getLegalPriceFormatted));

        sku.setLegalPrice(new LegalPrice("KG", 4));
        // Best price 100 divided by the legal multiplier 4 gives 25 per KG.
        assertEquals(money(25) + " x KG", formatted(sku::getLegalPriceFormatted));
        assertTrue(sku.showPriceByUnit());
    }

    @Test
    public void priceByUnitUsesTheSecondaryUnitOrTheWeighedUnit() {
        Sku pack = sku("un", 1, 10, 10);
        assertFalse(pack.showUnitMultiplier());
        pack.setMeasurementUnitUn("paquete");
        pack.setUnitMultiplierUn(4);
        assertTrue(pack.showUnitMultiplier());
        // The secondary unit's multiplier scales the price: 10 × 4 gives 40 per paquete.
        assertEquals(money(40) + " x paquete", formatted(pack::getPriceByUnitFormatted));

        Sku weighed = sku("kg", 0.25, 200, 200);
        assertTrue(weighed.showUnitMultiplier());
        // A weighed SKU shows the price for a whole kg, 200, whereas getBestPrice would give 200 ×
        // 0.25 = 50 per step.
        assertEquals(money(200) + " x kg", formatted(weighed::getPriceByUnitFormatted));
    }

    @Test
    public void discountIsShownFromTheConfiguredPercentage() {
        Sku discounted = sku("un", 1, 75, 100);
        assertEquals("25% OFF", discounted.getPriceDiffPercentageFormatted(RuntimeEnvironment.getApplication()));
        assertTrue(discounted.showListPrice());
        assertTrue(discounted.showPriceDiffPercentage());

        // A 3% gap shows neither the list price nor the percentage, while 25% shows both, so the
        // configured cutoff lies between them.
        Sku small = sku("un", 1, 97, 100);
        assertFalse(small.showListPrice());
        assertFalse(small.showPriceDiffPercentage());

        // A SKU without any price has no discount to show.
        assertFalse(sku("un", 1, 0, 100).showPriceDiffPercentage());
    }

    @Test
    public void weightsAreShownInGramsUnderAKiloAndReadBackAsUnits() {
        Sku sku = sku("kg", 0.25, 200, 200);

        // Steps of 0.25 kg: 3 steps are 0.75 kg, shown in grams; 5 steps are 1.25 and shown in Kg.
        assertEquals("750 g", sku.getWeightFormatted(3));
        assertEquals("1.25 Kg", sku.getWeightFormatted(5));
        // Parsing divides by the step and accepts lowercase kg: 1.5 / 0.25 gives 6.
        assertEquals(1, sku.getQuantityFromWeight("250 g"));
        assertEquals(6, sku.getQuantityFromWeight("1.5 kg"));
        sku.setSelectedQuantity(3);
        assertEquals(750, sku.getSelectedWeight(), DELTA);
        // A SKU sold by unit has no weight, so it reports 0.
        assertEquals(0, sku("un", 1, 1, 1).getSelectedWeight(), DELTA);
    }

    @Test
    public void stockAndSelectedQuantityKeepTheirBounds() {
        Sku sku = sku("un", 1, 1, 1);
        sku.setStock(0);
        assertFalse(sku.hasStock());
        // Being available counts as stock even with a stock count of 0.
        sku.setAvailable(true);
        assertTrue(sku.hasStock());

        sku.setSelectedQuantity(999);
        // The quantity caps at 1000, so the second increase has no effect; below, it floors at 0.
        sku.increaseSelectedQuantity();
        sku.increaseSelectedQuantity();
        assertEquals(1000, sku.getSelectedQuantity());
        sku.setSelectedQuantity(0);
        sku.decreaseSelectedQuantity();
        assertEquals(0, sku.getSelectedQuantity());
    }
}
