package com.dalnetia.vtex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.activities.DeepLinkActivity;
import com.dalnetia.vtex.fragments.PlaceholderFragment;
import com.dalnetia.vtex.fragments.ProductPageFragment;
import com.dalnetia.vtex.fragments.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links into the running app: a shopapp:// link opened through DeepLinkActivity reaches Main's
 * product, search or category screen, and a push notification's NotificationMessage extra, handed
 * on by the launcher, opens what it names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends CartTestBase {

    /** Launches the app into Main's home, with the first store saved. */
    private static ActivityController<Main> startMain() {
        saveStore();
        ActivityController<Main> main = followTo(launch().get(), Main.class);
        waitFor("the home sections", () -> main.get().findViewById(R.id.deals) != null);
        return main;
    }

    /**
     * Hands the activity that the given one starts to the running Main: Main is single-task, so
     * the system delivers it as a new intent.
     */
    private static Main deliverToMain(Activity from, ActivityController<Main> main) {
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it polled for.
        waitFor("Main to be started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(Main.class.getName(), next[0].getComponent().getClassName());
        // Main is single-task, so the intent goes to the running instance as a new intent rather
        // than a new activity.
        main.newIntent(next[0]);
        return main.get();
    }

    /** Opens the link the way the system does: a VIEW intent to DeepLinkActivity. */
    private static Main openLink(String link) {
        ActivityController<Main> main = startMain();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkActivity trampoline = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // The link activity only forwards the link and finishes during setup.
        assertTrue(trampoline.isFinishing());
        return deliverToMain(trampoline, main);
    }

    /** Waits for the product page with the product's name, and checks it stays on top. */
    private static void waitForProduct(Main main, String name) {
        waitFor("the product page of " + name, () -> shown(main) instanceof ProductPageFragment
                && shown(main).getView() != null
                && name.contentEquals(((TextView) shown(main).getView().findViewById(R.id.productTitle)).getText()));
        // Three more seconds of idling catch any later screen change that would replace the
        // product page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(main) instanceof ProductPageFragment);
    }

    /** Waits for search results holding the product, and checks they stay on top. */
    private static void waitForResults(Main main, String name) {
        waitFor("results with " + name, () -> shown(main) instanceof SearchFragment
                && gridNames(main).contains(name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(main) instanceof SearchFragment);
    }

    @Test
    public void productLinkOpensTheProduct() {
        Main main = openLink("shopapp://leche-entera-1-l/p");
        waitForProduct(main, "Leche entera 1 L");
    }

    @Test
    public void searchLinkOpensTheResults() {
        Main main = openLink("shopapp://search?ft=arroz");
        waitForResults(main, "Arroz largo fino 1 kg");
    }

    @Test
    public void categoryLinkOpensTheCategory() {
        // Lácteos (id 3) has no subcategories, so its products are shown.
        Main main = openLink("shopapp://category?id=3");
        waitForResults(main, "Leche entera 1 L");
    }

    @Test
    public void unknownCategoryLinkSaysSo() {
        Main main = openLink("shopapp://category?id=999");
        waitFor("the not-found message", () -> context().getString(R.string.deep_link_category_not_found)
                .equals(ShadowToast.getTextOfLatestToast()));
        // An unknown category shows a toast and leaves home in place.
        assertTrue(shown(main) instanceof PlaceholderFragment);
    }

    @Test
    public void pushNotificationOpensTheProduct() {
        ActivityController<Main> running = startMain();
        // A tapped notification opens the launcher with its payload, which hands it on to Main.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The payload names type 1 and id "111"; below, this opens the product page of "Arroz
        // largo fino 1 kg".
        launcher.putExtra("NotificationMessage", "{\"type\":1,\"id\":\"111\"}");
        SalesChannels channels = Robolectric.buildActivity(SalesChannels.class, launcher).setup().get();

        Main main = deliverToMain(channels, running);

        waitForProduct(main, "Arroz largo fino 1 kg");
    }
}
