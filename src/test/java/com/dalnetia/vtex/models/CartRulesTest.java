/*
 * Checks the cart singleton's rules: how a line is started, grown, clamped and removed, how
 * cart-type rules accept or refuse a SKU, how quantities are replaced in bulk, and how the
 * checkout URL is built from the lines or from the saved cart. Each test starts from an emptied
 * cart with three cart-type rules loaded into CartCompatibilityManager. The last tests call the
 * catalog through HttpClient, and block in runAndWait or waitFor until the asynchronous callback
 * reports.
 */
package com.dalnetia.vtex.models;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.dalnetia.vtex.AppTestBase;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.CartCompatibilityManager;
import com.dalnetia.vtex.helpers.HttpClient;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cart's rules for adding, limiting and mixing SKUs, the checkout URL it builds, and how it is
 * restored and refreshed from the catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest extends AppTestBase {

    /**
     * The cart is a process-wide singleton, so every test must empty it before and after use, or
     * lines left by one test leak into the next.
     */
    private final Cart cart = Cart.getInstance();
    private Context context;

    @Before
    public void emptyCartWithRules() {
        context = context();
        cart.emptyCart(context);
        // The rules are food with no conditions, cleaning on categories 2 and 5, and electro on
        // category 6. The category paths that the tests give their SKUs are chosen against these
        // ids.
        CartCompatibilityManager.getInstance().setCompatibilities(Arrays.asList(new Gson().fromJson(
                "[{\"cartType\": \"food\", \"cartName\": \"Supermercado\", \"conditions\": \"\"},"
                        + " {\"cartType\": \"cleaning\", \"cartName\": \"Limpieza\", \"conditions\": \"2,5\"},"
                        + " {\"cartType\": \"electro\", \"cartName\": \"Electro\", \"conditions\": \"6\"}]",
                CartCompatibility[].class)));
    }

    @After
    public void restoreCartStore() {
        // One test gives the cart a different store, and this puts back the default so that later
        // tests build URLs and catalog requests for the usual store.
        cart.setStore(AppConfig.getDefaultConfig().getStore());
        cart.emptyCart(context);
    }

    /**
     * The category path lists category ids from the top between slashes, as in "/1/3/", and the
     * cart-type rules read their ids from it.
     */
    private static Sku sku(String id, int stock, String categoryPath) {
        Sku sku = new Sku();
        sku.setId(id);
        sku.setName("SKU " + id);
        sku.setStock(stock);
        sku.setMeasurementUnit("un");
        sku.setCategoryIds(categoryPath);
        return sku;
    }

    @Test
    public void newLineStartsWithOneUnitAndASkuWithoutStockIsRefused() {
        // The SKU's selected quantity is never set here, yet the new line still holds one unit.
        assertEquals(1, cart.addItemQuantity(sku("10", 5, "/1/3/"), context));
        assertEquals(1, cart.getById("10").getSelectedQuantity());

        // When stock is zero, no line is made and the returned quantity is 0.
        assertEquals(0, cart.addItemQuantity(sku("11", 0, "/1/3/"), context));
        assertNull(cart.getById("11"));
    }

    @Test
    public void perSkuLimitClampsNewAndGrowingLines() {
        Sku limited = sku("10", 50, "/1/3/");
        limited.setCartLimit(3);
        limited.setSelectedQuantity(5);

        // The requested 5 units are clamped to the limit of 3. Adding 2 more to that line still
        // leaves 3.
        assertEquals(3, cart.addItemQuantity(limited, context));
        assertEquals(3, cart.addItemQuantity(limited, context, 2));
        assertEquals(3, cart.getById("10").getSelectedQuantity());
    }

    @Test
    public void decreasingTheLastUnitRemovesTheLine() {
        Sku sku = sku("10", 5, "/1/3/");
        cart.addItemQuantity(sku, context);

        // Dropping the only unit takes the line out of the cart instead of leaving a line with
        // zero units.
        assertEquals(0, cart.decreaseItemQuantity(sku, context));
        assertNull(cart.getById("10"));
        assertTrue(cart.isEmpty());
    }

    @Test
    public void addingTowardsATargetOnlyGrowsTheLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Sku sku = sku("10", 50, "/1/3/");

        sku.setSelectedQuantity(4);
        // addItem treats the selected quantity as a target. Asking for 4 gives 4, a later 2 keeps
        // the 4 instead of shrinking the line, and 6 grows it to 6.
        assertEquals(4, cart.addItem(sku, activity));
        sku.setSelectedQuantity(2);
        assertEquals(4, cart.addItem(sku, activity));
        sku.setSelectedQuantity(6);
        assertEquals(6, cart.addItem(sku, activity));
    }

    /** The SKUs are added as the product page adds them: checked, then added as a copy. */
    @Test
    public void foodCartTakesTheTypeOfAnotherSkuAndThenRefusesAThirdType() {
        Sku food = sku("10", 5, "/1/3/");
        Sku electro = sku("20", 5, "/6/");

        // An empty cart accepts a SKU of any type.
        assertTrue(cart.isCompatible(electro));
        cart.addItemQuantity(food, context);
        cart.addItemQuantity(electro, context);

        // After the electro SKU is added, the food cart has turned into an electro cart, so a
        // cleaning SKU (categories 2 and 5) is refused. A food SKU (categories 1 and 4) still
        // mixes in.
        assertFalse(cart.isCompatible(sku("30", 5, "/2/5/")));
        assertTrue(cart.isCompatible(sku("31", 5, "/1/4/")));

        // Without the electro line the cart is a food cart again.
        cart.removeItem("20", context);
        assertTrue(cart.isCompatible(sku("32", 5, "/2/5/")));
    }

    @Test
    public void filteringAnEmptyCartKeepsTheSkusThatMixWithTheFirstOtherType() {
        Sku cleaning = sku("30", 5, "/2/5/");
        Sku electro = sku("20", 5, "/6/");
        Sku food = sku("10", 5, "/1/3/");

        // In an empty cart, cleaning is the first type other than food, so it sets the type.
        // Electro cannot mix with cleaning and is dropped, food is kept, and the input order is
        // kept.
        List<Sku> kept = cart.filterByCompatibility(Arrays.asList(cleaning, electro, food));

        assertEquals(Arrays.asList(cleaning, food), kept);
    }

    @Test
    public void newQuantitiesZeroTheMissingLinesAndReportWhetherAnythingChanged() {
        cart.addItemQuantity(sku("10", 5, "/1/3/"), context);
        cart.addItemQuantity(sku("11", 5, "/1/3/"), context);
        HashMap<String, Integer> quantities = new HashMap<>();
        quantities.put("10", 4);

        // SKU 11 is missing from the map, so its line is set to 0 units and no stock, but the line
        // stays in the cart. The call returns true because a quantity changed. Running the same
        // map again changes nothing and returns false.
        assertTrue(cart.updateItemsQuantity(quantities));
        assertEquals(4, cart.getById("10").getSelectedQuantity());
        assertEquals(0, cart.getById("11").getSelectedQuantity());
        assertFalse(cart.getById("11").hasStock());
        assertFalse(cart.updateItemsQuantity(quantities));
    }

    @Test
    public void checkoutUrlCarriesTheLinesWithUnitsAndTheStore() {
        // The store is parsed from a stores response. Its base URL gives the host of the checkout
        // URL, and its id and SC give the storeId and sc parameters.
        cart.setStore(Store.parseStoresResponse("{\"addToCartUrl\": \"\", \"stores\": [{\"id\": \"1\", \"SC\": \"16\","
                + " \"name\": \"Centro\", \"base_url\": \"https://www.shop.example/\"}]}").get(0));
        Sku kept = sku("10", 5, "/1/3/");
        kept.setSelectedQuantity(2);
        cart.addItemQuantity(kept, context);
        cart.addItemQuantity(sku("11", 5, "/1/3/"), context);
        // The line set to 0 stays in the cart but is left out of the URL, so only SKU 10 with 2
        // units is sent.
        cart.changeItemQuantity("11", 0, context);

        Uri url = Uri.parse(cart.getUrl(context));

        assertEquals("www.shop.example", url.getHost());
        assertEquals("/checkout/cart/add", url.getPath());
        assertEquals(Arrays.asList("10"), url.getQueryParameters("sku"));
        assertEquals(Arrays.asList("2"), url.getQueryParameters("qty"));
        assertEquals("1", url.getQueryParameter("storeId"));
        assertEquals("16", url.getQueryParameter("sc"));
    }

    @Test
    public void checkoutUrlOfAnEmptyCartReadsTheSavedCart() {
        // The saved cart lives in the "cart" preferences file under the "cart" key, as a JSON
        // array of sku and quantity pairs. When the cart in memory is empty, getUrl reads this
        // array and skips the entry with quantity 0.
        context.getSharedPreferences("cart", Context.MODE_PRIVATE).edit()
                .putString("cart", "[{\"sku\": \"7\", \"quantity\": 3}, {\"sku\": \"8\", \"quantity\": 0}]").commit();

        Uri url = Uri.parse(cart.getUrl(context));
        assertEquals(Arrays.asList("7"), url.getQueryParameters("sku"));
        assertEquals(Arrays.asList("3"), url.getQueryParameters("qty"));

        // A saved cart with no entries gives no URL at all.
        context.getSharedPreferences("cart", Context.MODE_PRIVATE).edit().putString("cart", "[]").commit();
        assertNull(cart.getUrl(context));
    }

    /**
     * The first callback overload stores its argument. The test then waits until a value arrives
     * and requires it to be Boolean.TRUE, so a call that reports failure fails the test. The
     * two-argument overload is not used.
     */
    private void runAndWait(String what, java.util.function.Consumer<ResultCallback2> call) {
        final Object[] result = new Object[1];
        call.accept(new ResultCallback2() {
            @Override
            public void run(Object success) {
                result[0] = success;
            }

            @Override
            public void run(Object success, Object key) {
            }
        });
        waitFor(what, () -> result[0] != null);
        assertEquals(Boolean.TRUE, result[0]);
    }

    @Test
    public void savedCartIsRestoredWithItsQuantitiesButNotWithSkusOutOfStock() {
        // 1011 (milk) is in stock, 1101 (wine) is not.
        context.getSharedPreferences("cart", Context.MODE_PRIVATE).edit()
                .putString("cart", "[{\"sku\": \"1011\", \"quantity\": 3}, {\"sku\": \"1101\", \"quantity\": 1}]").commit();

        // restore asks the catalog for the saved SKUs. Only those it returns in stock become
        // lines, and each keeps its saved quantity.
        runAndWait("the cart to be restored", callback -> cart.restore(context, true, callback));

        assertEquals(3, cart.getById("1011").getSelectedQuantity());
        assertNull(cart.getById("1101"));
    }

    @Test
    public void refreshTakesTheCatalogPricesAndEmptiesTheStockOfSkusItLacks() {
        Sku milk = sku("1011", 5, "/1/3/");
        // The price is set to 1 so that the refresh can be seen to replace it with the catalog
        // price.
        milk.setBestPrice(1);
        cart.addItemQuantity(milk, context);
        // This id is not in the catalog. The refresh keeps its line and its 1 unit but marks it
        // out of stock, and does not remove it.
        cart.addItemQuantity(sku("999999", 5, "/1/3/"), context);

        runAndWait("the cart to be refreshed", callback -> cart.refresh(context, callback));

        assertEquals(45.9, cart.getById("1011").getBestPrice(), 0.001);
        assertTrue(cart.getById("1011").hasStock());
        assertFalse(cart.getById("999999").hasStock());
        assertEquals(1, cart.getById("999999").getSelectedQuantity());
    }

    /**
     * 48 lines are two batches of 24; the catalog answers the batch with the milk (the 48th line)
     * a second late. The refresh reports only once that batch is in, with the milk in stock.
     */
    @Test
    public void refreshOfTwoFullBatchesWaitsForBoth() {
        // The 47 filler ids are added first, so the milk is the 48th line and falls in the second
        // batch.
        for (int i = 0; i < 47; i++) {
            cart.addItemQuantity(sku(String.valueOf(900000 + i), 5, "/1/3/"), context);
        }
        cart.addItemQuantity(sku("1011", 5, "/1/3/"), context);
        // The shared client is swapped for one with a delaying interceptor, and the finally block
        // puts the original back so that other tests are not slowed.
        OkHttpClient client = HttpClient.getClient();
        HttpClient.client = client.newBuilder().addInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            String filter = chain.request().url().queryParameter("fq");
            // Only requests whose fq filter names SKU 1011 are held for a second after the
            // response arrives.
            if (filter != null && filter.contains("skuId:1011")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return response;
        }).build();
        try {
            final Boolean[] milkInStock = new Boolean[1];
            cart.refresh(context, new ResultCallback2() {
                @Override
                public void run(Object success) {
                    // The stock is read when the callback runs, so this records whether the milk's
                    // batch had been applied by the time the refresh reported.
                    milkInStock[0] = cart.getById("1011").hasStock();
                }

                @Override
                public void run(Object success, Object key) {
                }
            });
            waitFor("the cart to be refreshed", () -> milkInStock[0] != null);

            assertTrue(milkInStock[0]);
        } finally {
            HttpClient.client = client;
        }
    }
}
