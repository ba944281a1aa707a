package com.dalnetia.vtex;

import android.widget.ListView;

import com.bighouseapps.vtex.walmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher routes a first run to the store picker, the chosen store opens Main's
 * home screen. Each screen reached is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartPicksAStoreAndOpensHome() {
        ActivityController<? extends android.app.Activity> launcher = launch();
        // On a first run the launcher must be SalesChannels; the cast fails otherwise.
        SalesChannels channels = (SalesChannels) launcher.get();
        waitFor("the store list", () -> {
            ListView list = channels.findViewById(R.id.storeList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        screenshot(channels, "1-store-picker");

        ListView list = channels.findViewById(R.id.storeList);
        // getView builds a row for the first store so that the click has a view to report.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Main main = followTo(channels, Main.class).get();
        waitFor("the home sections", () -> main.findViewById(R.id.deals) != null);
        screenshot(main, "2-home");
        // The picker has finished itself once the store was chosen and Main opened.
        assertTrue(channels.isFinishing());
    }
}
