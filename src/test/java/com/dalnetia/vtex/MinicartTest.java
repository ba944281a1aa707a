/*
 * Robolectric tests for the minicart, each starting Main with a cart saved beforehand. Every test
 * waits for the server-simulated total before it acts, because each cart change triggers a fresh
 * simulation. Rows are edited through their view holders, and the Cart singleton is checked
 * alongside the text shown. The last test counts java.util.Timer threads before and after
 * destroying Main to see the totalizers timer stop.
 */
package com.dalnetia.vtex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.fragments.MinicartFragment;
import com.dalnetia.vtex.models.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The minicart, opened from the toolbar's cart icon: its rows edit the cart, its totals come from
 * the server's cart simulation, and checkout stays off below the minimum cart value (200.00).
 * Milk (SKU 1011) costs 45.90 against a list price of 52.00; rice (SKU 1111) 68.00.
 */
@RunWith(RobolectricTestRunner.class)
public class MinicartTest extends CartTestBase {

    @Test
    public void rowsEditTheCartAndTotalsComeFromTheServer() {
        saveStore();
        // The cart is filled before launch, so Main starts with these items already restored.
        putInCart("1011", 2);
        putInCart("1111", 1);
        Main main = launchMainWithCart();

        main.findViewById(R.id.minicartIcon).performClick();
        // 2 × 45.90 + 68.00 = 159.80.
        waitForTotal(main, "the simulated total", money(2 * 45.90 + 68.00));
        screenshot(main, "minicart");

        // Row 0 is the milk. One more raises the total to 3 × 45.90 + 68.00 = 205.70 and the
        // list-price subtotal to 3 × 52.00 + 68.00 = 224.00. The discount is −3 × (52.00 − 45.90)
        // = −18.30.
        row(main, 0).findViewById(R.id.addQuantity).performClick();
        waitForTotal(main, "the total of three milks", money(3 * 45.90 + 68.00));
        assertEquals(money(3 * 52.00 + 68.00), text(main, R.id.totalizersSubtotal));
        assertEquals(money(-3 * 6.10), text(main, R.id.totalizersDiscounts));

        // Deleting row 1, the rice, leaves 137.70. The badge then shows 1 although three milks
        // remain, so it counts cart lines, not units.
        row(main, 1).findViewById(R.id.deleteMinicartItem).performClick();
        waitForTotal(main, "the total without the rice", money(3 * 45.90));
        assertNull(Cart.getInstance().getById("1111"));
        assertEquals("1", text(main, R.id.minicartQuantity));
    }

    @Test
    public void emptyingTheCartShowsTheEmptyState() {
        saveStore();
        putInCart("1011", 2);
        Main main = launchMainWithCart();
        main.findViewById(R.id.minicartIcon).performClick();
        waitForTotal(main, "the simulated total", money(2 * 45.90));

        main.findViewById(R.id.emptyCart).performClick();
        waitDrawing(main, "the empty cart text", () -> main.findViewById(R.id.emptyCartText).isShown());
        assertTrue(Cart.getInstance().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.minicartQuantity).getVisibility());
    }

    @Test
    public void checkoutStaysOffBelowTheMinimumCartValue() {
        saveStore();
        // Four milks make 183.60, under the 200.00 minimum; a fifth gives 229.50, which enables
        // checkout.
        putInCart("1011", 4);
        Main main = launchMainWithCart();
        main.findViewById(R.id.minicartIcon).performClick();
        waitForTotal(main, "the simulated total", money(4 * 45.90));
        assertFalse(main.findViewById(R.id.checkoutButton).isEnabled());
        assertTrue(main.findViewById(R.id.minimumCartValue).isShown());

        row(main, 0).findViewById(R.id.addQuantity).performClick();
        waitForTotal(main, "the total of five milks", money(5 * 45.90));
        assertTrue(main.findViewById(R.id.checkoutButton).isEnabled());
    }

    @Test
    public void closingTheScreenEndsTheTotalizersTimer() {
        saveStore();
        putInCart("1011", 1);
        // followTo returns the ActivityController, which the test needs to drive pause, stop and
        // destroy.
        ActivityController<Main> main = followTo(launch().get(), Main.class);
        waitFor("the restored cart in the minicart", () -> MinicartFragment.cartAdapter != null
                && MinicartFragment.cartAdapter.getItemCount() > 0);
        // This is the baseline of live Timer threads; the later wait passes as soon as there is at
        // least one fewer.
        int running = timerThreads();

        main.pause().stop().destroy();
        waitFor("the minicart's timer to end", () -> timerThreads() < running);
    }

    /** The live threads of java.util.Timer, which names them Timer-N. */
    private static int timerThreads() {
        int count = 0;
        // Thread.getAllStackTraces has one key for each live thread in the JVM, including those
        // the app started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    /** Waits until the minicart shows the total and its loading cover is gone. */
    private static void waitForTotal(Main main, String what, String total) {
        // The total alone could match while a new simulation is still loading, so the loading
        // cover must also be GONE.
        waitDrawing(main, what, () -> total(main).equals(total) && main.findViewById(R.id.totalizersLoading).getVisibility() == View.GONE);
    }

    private static String total(Main main) {
        return text(main, R.id.totalizersTotal);
    }

    private static View row(Main main, int position) {
        RecyclerView items = main.findViewById(R.id.minicartItemsWrapper);
        return items.findViewHolderForAdapterPosition(position).itemView;
    }
}
