/*
 * Checks the Store model under Robolectric against one canned stores response, covering how
 * parseStoresResponse reads keys, express stores and service-area polygons, plus saving and
 * restoring the selection and the lookup by ZIP code. Store keeps the selected store in a private
 * static field, selectedStore, which is reached through reflection; each test clears it first and
 * puts back the earlier value afterwards, so tests neither see nor leave a selection. Context and
 * waitFor come from AppTestBase. storeForZip turns the asynchronous ErrorResultCallback of the ZIP
 * lookup into a plain return value.
 */
package com.dalnetia.vtex.models;

import android.content.Context;

import com.dalnetia.vtex.AppTestBase;
import com.dalnetia.vtex.callbacks.ErrorResultCallback;
import com.dalnetia.vtex.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stores response, the saved store selection, the service area and the lookup by ZIP code. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestBase {

    /**
     * Store 1 carries both SC and sc, and both zip and ZIP, plus a base URL with a trailing slash;
     * store 2 has only sc and ZIP, pickup false, and no phone, ecommerce flag or polygons, so the
     * tests can show which key wins and which defaults apply. Store 1's polygon is a rectangle of
     * longitude-latitude pairs around -56.19, -34.905.
     */
    private static final String RESPONSE = "{\"addToCartUrl\": \"/checkout/cart/add\", \"stores\": ["
            + "{\"id\": \"1\", \"SC\": \"15\", \"sc\": \"99\", \"name\": \"Centro\", \"latitude\": -34.9055, \"longitude\": -56.1913,"
            + " \"zip\": \"11600\", \"ZIP\": \"00000\", \"ZIPList\": [\"11600\", \"11700\"], \"base_url\": \"https://www.shop.example/\", \"ecommerce\": true,"
            + " \"categoryTreeIds\": [1, 6], \"ExpressModeEnabled\": true,"
            + " \"polygons\": [[[-56.215, -34.890], [-56.165, -34.890], [-56.165, -34.920], [-56.215, -34.920]]],"
            + " \"expressStores\": [{\"id\": \"11\", \"sc\": \"21\", \"name\": \"Express Centro\", \"latitude\": 0, \"longitude\": 0},"
            + " {\"id\": \"12\", \"sc\": \"22\", \"name\": \"Express Cordón\", \"latitude\": 0, \"longitude\": 0}]},"
            + "{\"id\": \"2\", \"sc\": \"16\", \"name\": \"Pocitos\", \"ZIP\": \"11300\", \"pickup\": false,"
            + " \"expressStores\": [{\"id\": \"21\", \"sc\": \"23\", \"name\": \"Express Pocitos\"}]}]}";

    /**
     * The selection that was in place before the test, put back by restoreSelection.
     */
    private Object selectedBefore;

    /**
     * The field is static, so get and set take null as the instance.
     */
    private static Field selectedStore() throws Exception {
        Field field = Store.class.getDeclaredField("selectedStore");
        field.setAccessible(true);
        return field;
    }

    /** The selection lives in memory for the process; each test starts as a new process would. */
    @Before
    public void forgetSelection() throws Exception {
        selectedBefore = selectedStore().get(null);
        selectedStore().set(null, null);
    }

    @After
    public void restoreSelection() throws Exception {
        selectedStore().set(null, selectedBefore);
    }

    @Test
    public void responseKeysAreReadWithTheirPrecedenceAndDefaults() {
        ArrayList<Store> stores = Store.parseStoresResponse(RESPONSE);
        Store centro = stores.get(0);
        Store pocitos = stores.get(1);

        // Uppercase SC wins over sc (15, not 99); a store with only sc falls back to it (16).
        assertEquals("15", centro.getSalesChannel());
        assertEquals("16", pocitos.getSalesChannel());
        // The lowercase zip wins over ZIP (11600, not 00000); ZIP is used when it is alone.
        assertEquals("11600", centro.getZipCode());
        assertEquals("11300", pocitos.getZipCode());
        // The trailing slash of base_url is dropped.
        assertEquals("https://www.shop.example", centro.getBaseUrl());
        // Pickup is true when the key is absent; ecommerce is false when absent, and the phone is
        // "-" when absent.
        assertTrue(centro.hasPickup());
        assertFalse(pocitos.hasPickup());
        assertFalse(pocitos.hasEcommerce());
        assertEquals("-", pocitos.getPhone());
        // Parsing also stores addToCartUrl in the default AppConfig as a side effect.
        assertEquals("/checkout/cart/add", AppConfig.getDefaultConfig().getAddToCartPath());
        // Text that is not JSON gives an empty list instead of throwing.
        assertTrue(Store.parseStoresResponse("not json").isEmpty());
    }

    @Test
    public void expressStoresAreReadOnlyForAnExpressStoreAndTheChosenOneIsKept() {
        ArrayList<Store> stores = Store.parseStoresResponse(RESPONSE);
        Store centro = stores.get(0);

        // Express stores are read only because ExpressModeEnabled is true, and each one reports
        // express mode even though its own JSON lacks the flag; Pocitos lacks the flag, so its
        // entry is dropped.
        assertEquals(2, centro.getExpressStores().size());
        assertTrue(centro.getExpressStores().get(1).isExpressModeEnabled());
        assertTrue(stores.get(1).getExpressStores().isEmpty());

        // With nothing saved, the first express store is the default; saving null brings that
        // default back.
        assertEquals("11", centro.getExpressStore().getId());
        Store.saveExpressStore(centro.getExpressStores().get(1), context());
        assertEquals("12", centro.getExpressStore().getId());
        Store.saveExpressStore(null, context());
        assertEquals("11", centro.getExpressStore().getId());
    }

    @Test
    public void serviceAreaPolygonsAreReadAsLongitudeThenLatitude() {
        ArrayList<Store> stores = Store.parseStoresResponse(RESPONSE);

        // Store 1's polygon is read with longitude first: (-34.905, -56.19) falls inside the
        // rectangle, the swapped pair does not, and Pocitos has no polygon to match.
        assertTrue(Store.isLocationInStoreArea(-34.905, -56.19, stores.get(0)));
        assertFalse(Store.isLocationInStoreArea(-56.19, -34.905, stores.get(0)));
        assertFalse(Store.isLocationInStoreArea(-34.905, -56.19, stores.get(1)));
    }

    @Test
    public void savedStoreIsRestoredWhileTheStoresDataIsValid() throws Exception {
        Context context = context();
        // saveList provides the stores data that restore needs; clearing the field afterwards
        // makes restore read from storage, not from memory.
        Store.saveList(context, RESPONSE);
        Store.save(Store.parseStoresResponse(RESPONSE).get(0), context);
        selectedStore().set(null, null);

        Store restored = Store.restore(context);

        assertEquals("Centro", restored.getName());
        assertEquals("15", restored.getSalesChannel());
        // Restoring keeps the lists and polygons, not just the scalar fields.
        assertEquals(Arrays.asList("11600", "11700"), restored.getZips());
        assertEquals(Arrays.asList(1, 6), restored.getVisibleCategories());
        assertEquals("12", restored.getExpressStores().get(1).getId());
        assertTrue(Store.isLocationInStoreArea(-34.905, -56.19, restored));
    }

    @Test
    public void savedStoreIsNotRestoredFromExpiredStoresData() throws Exception {
        Context context = context();
        Store.save(Store.parseStoresResponse(RESPONSE).get(0), context);
        selectedStore().set(null, null);

        // Only the selection was saved here, so hasStore reports it while restore gives null.
        assertTrue(Store.hasStore(context));
        assertNull(Store.restore(context));
    }

    @Test
    public void zipCodeFindsTheFirstOnlineStoreThatServesIt() {
        assertEquals("1", storeForZip(11700).getId());
        // Store 3 serves 11500 but sells nothing online.
        assertNull(storeForZip(11500));
        // No store serves 99999, so the result stays null.
        assertNull(storeForZip(99999));
    }

    private Store storeForZip(int zip) {
        // One-element arrays act as holders that the anonymous callback can write.
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        Store.getStoreByPostalCode(context(), zip, new ErrorResultCallback() {
            @Override
            public void run(Object response) {
                result[0] = response;
                done[0] = true;
            }

            @Override
            public void run(Object responseCode, Object response) {
                // This branch sets done but no result, so the lookup reads as null.
                done[0] = true;
            }

            @Override
            public void error(Object errorMessage) {
                // An error leaves a String, so the cast to Store below throws and fails the test
                // rather than passing as null.
                result[0] = "error";
                done[0] = true;
            }
        });
        // The result is read only after waitFor has seen done set by one of the callbacks.
        waitFor("the store for " + zip, () -> done[0]);
        return (Store) result[0];
    }
}
