package com.dalnetia.vtex;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.fragments.PlaceholderFragment;
import com.dalnetia.vtex.fragments.SalesChannelsSelector;
import com.dalnetia.vtex.models.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch routing and the store choice: a store saved by an earlier run opens Main without the
 * picker, and the store can be changed from Main's store bar. (The first start, picker then Main,
 * is AppStartTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends CartTestBase {

    private static String drawerStoreName(Main main) {
        return ((TextView) main.findViewById(R.id.storeName)).getText().toString();
    }

    /** Taps the store bar under the toolbar and waits for the store list. */
    private static ListView openStorePicker(Main main) {
        main.findViewById(R.id.salesChannelSelector).performClick();
        waitFor("the store picker", () -> shown(main) instanceof SalesChannelsSelector);
        ListView list = shown(main).getView().findViewById(R.id.storeList);
        // The store list holds three stores.
        waitFor("the store list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Back is ignored while the screen change animates (510 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    @Test
    public void restoredStoreGoesStraightToMain() {
        saveStore();

        SalesChannels channels = (SalesChannels) launch().get();
        Main main = followTo(channels, Main.class).get();

        // The saved store means the picker's list is never inflated on the launch screen.
        assertNull("the picker is not shown", channels.findViewById(R.id.storeList));
        assertTrue(channels.isFinishing());
        waitFor("the home sections", () -> main.findViewById(R.id.deals) != null);
        assertEquals("Sucursal Centro", drawerStoreName(main));
    }

    @Test
    public void storeIsChangedFromMain() {
        Main main = openMain();
        ListView list = openStorePicker(main);

        // Row 1 is "Sucursal Pocitos", whose sales channel is 16.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        waitFor("the picker to close", () -> !(shown(main) instanceof SalesChannelsSelector));
        assertEquals("Sucursal Pocitos", Store.restore(context()).getName());
        assertEquals("16", Store.restore(context()).getSalesChannel());
        assertEquals("Sucursal Pocitos", drawerStoreName(main));
    }

    @Test
    public void backFromThePickerKeepsTheStore() {
        Main main = openMain();
        openStorePicker(main);

        main.onBackPressed();

        // Back closes the picker and returns to home with the saved store unchanged.
        waitFor("home", () -> shown(main) instanceof PlaceholderFragment);
        assertEquals("Sucursal Centro", Store.restore(context()).getName());
        assertEquals("Sucursal Centro", drawerStoreName(main));
    }
}
