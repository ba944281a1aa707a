/*
 * Checks CartSnapshot, the form in which the cart is kept on the account for sync. The tests make
 * a snapshot from the cart singleton and read one from JSON with Gson. They check the per-SKU
 * units, the total, and how dateCreated is left out, parsed and kept across a write and read in
 * another time zone.
 */
package com.dalnetia.vtex.models;

import android.content.Context;

import com.google.gson.Gson;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cart kept on the account for cart sync: made from the local cart, read back by SKU. */
@RunWith(RobolectricTestRunner.class)
public class CartSnapshotTest {

    /**
     * The application context from Robolectric, so the cart singleton can use real preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The cart singleton outlives each test, so its lines are cleared afterwards.
     */
    @After
    public void emptyCart() {
        Cart.getInstance().emptyCart(context);
    }

    /**
     * Stock is 10 so that the selected quantity is accepted as given rather than refused.
     */
    private void addToCart(String id, int quantity) {
        Sku sku = new Sku();
        sku.setId(id);
        sku.setStock(10);
        sku.setMeasurementUnit("un");
        sku.setSelectedQuantity(quantity);
        Cart.getInstance().addItemQuantity(sku, context);
    }

    @Test
    public void snapshotOfTheCartHoldsEachSkuWithItsUnits() {
        addToCart("10", 2);
        addToCart("20", 3);

        CartSnapshot snapshot = new CartSnapshot(Cart.getInstance());

        // The SKU list keeps the order in which the lines were added to the cart.
        assertEquals(Arrays.asList("10", "20"), snapshot.getSkuList());
        assertEquals(3, snapshot.getSkuQuantity("20"));
        assertEquals(0, snapshot.getSkuQuantity("30"));
        // The total is the sum of units over all SKUs: 2 + 3 = 5.
        assertEquals(5, snapshot.getProductsQuantity());
        // The server sets the date, so a snapshot made here sends none.
        assertNull(snapshot.getDateCreated());
        // With no date set, Gson leaves the field out of the JSON entirely.
        assertEquals(-1, new Gson().toJson(snapshot).indexOf("dateCreated"));
    }

    @Test
    public void snapshotReadFromTheAccountKeepsItsDate() {
        // A null quantity counts as 0, so the total is 2, and a snapshot with no skus at all
        // totals 0.
        CartSnapshot snapshot = new Gson().fromJson(
                "{\"skus\": {\"10\": 2, \"20\": null}, \"dateCreated\": \"2020-01-31T10:15:00Z\"}", CartSnapshot.class);

        assertEquals(2, snapshot.getProductsQuantity());
        assertEquals(0, snapshot.getSkuQuantity("20"));
        // The epoch milliseconds are the same UTC instant as the JSON's dateCreated.
        assertEquals(new Date(1580465700000L), snapshot.getDateCreated());

        assertEquals(0, new Gson().fromJson("{}", CartSnapshot.class).getProductsQuantity());
    }

    @Test
    public void snapshotWrittenAndReadBackKeepsItsDateOutsideUtc() {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        // Both the JDK and Joda default zones are global, so both are moved off UTC to check that
        // the date does not shift, and both are put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Montevideo"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Montevideo"));
        try {
            CartSnapshot snapshot = new Gson().fromJson(
                    "{\"skus\": {\"10\": 2}, \"dateCreated\": \"2020-01-31T10:15:00Z\"}", CartSnapshot.class);

            // The snapshot is written to JSON and read back, so the date has to survive both
            // directions.
            CartSnapshot copy = new Gson().fromJson(new Gson().toJson(snapshot), CartSnapshot.class);

            assertEquals(new Date(1580465700000L), copy.getDateCreated());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }
}
