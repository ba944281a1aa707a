/*
 * Robolectric tests that read the default DevConfig from AppConfig and check its price formatting,
 * its fixed store paths and home collections, the express-mode flag, its fallback values and its
 * survival through a Parcel. JUnit builds a new test instance for each test, so each test gets its
 * own config field. The express test writes to the "config" SharedPreferences before it reads the
 * flag.
 */
package com.dalnetia.vtex.config;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The store's configuration: prices, the links it chooses by store type, and its fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private final DevConfig config = AppConfig.getDefaultConfig();

    @Test
    public void pricesAreFormattedInTheStoreLocaleWhenNoConversionIsSet() {
        // A one-element array lets the lambda store the callback's value, because captured locals
        // must be effectively final; reading it on the next line assumes the callback runs before
        // formatPriceConverted returns.
        final String[] price = new String[1];
        config.formatPriceConverted(1234.5, true, value -> price[0] = value);

        // 1234.5 is expected with a dot for thousands and a comma with two decimals; only the ends
        // are checked, so any spacing after the sign is allowed.
        assertTrue(price[0], price[0].startsWith("$"));
        assertTrue(price[0], price[0].endsWith("1.234,50"));
    }

    @Test
    public void developmentStoreUsesItsOwnPathsAndHomeCollections() {
        // Some collection values repeat the paths: the deals collection equals the tracking URL,
        // best selling equals the image URL, and our brands equals the API path.
        assertEquals("walmartDev", config.getStoreType());
        assertEquals("?fq=H:2403", config.getApiPath());
        assertEquals("?fq=H:1348", config.getImageUrl());
        assertEquals("?fq=H:1347", config.getTrackingUrl());
        assertEquals("https://www.shop.example/arrepentimiento", config.getCancelOrderUrl());

        assertEquals("?fq=H:1347", config.getDealsCollection());
        assertEquals("?fq=H:1348", config.getBestSellingCollection());
        assertEquals("?fq=H:2403", config.getOurBrandsCollection());
        assertEquals("?fq=H:213", config.getExtraCollection());
    }

    @Test
    public void expressModeNeedsTheStoreToOfferIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The stored flag is set to true first, so a false isExpressOnly shows the preference
        // alone does not turn express mode on.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("express", true).commit();

        assertFalse(config.isExpressOnly());
        // After saving, the preference stays true and express-only still reads false.
        config.saveExpressCheckout();
        assertTrue(context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("express", false));
        assertFalse(config.isExpressOnly());
    }

    @Test
    public void unsetValuesFallBackToTheirDefaults() {
        assertEquals(999, config.getPageSize());
        assertEquals(600, config.getTimeout());
        assertFalse(config.isCrossDeliveryEnabled());
        // With no query parameters configured, the URL comes back unchanged.
        assertEquals("https://www.shop.example/s?x=1", config.appendQueryParams("https://www.shop.example/s?x=1"));
        assertTrue(config.hasPostalCode());

        List<String> tags = config.getTagFilters();
        // Clearing the returned list must leave the config's own tags intact: the next call still
        // gives seven.
        tags.clear();
        assertEquals(7, config.getTagFilters().size());
    }

    @Test
    public void configGoesThroughAParcelBeforeExpressModeIsRead() {
        DevConfig fresh = new DevConfig();
        Parcel parcel = Parcel.obtain();
        fresh.writeToParcel(parcel, 0);
        // The position is reset to 0 so CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);

        DevConfig copy = DevConfig.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the copy is read, since the copy is built
        // from its data.
        parcel.recycle();

        assertEquals("http://www.shop.example/institucional/contacto", copy.getContactUrl());
        assertEquals("?fq=H:2403", copy.getApiPath());
        assertFalse(copy.isExpressOnly());
    }
}
