/*
 * Robolectric tests for Main's navigation shell. goTo opens the drawer, taps an item by position,
 * waits until the shown screen has the expected class, then idles the main looper past the
 * screen-change animation so that a following back press or tap is not ignored. Robolectric draws
 * no frames, so drawer open and close states are read only after drawFrame forces a draw. Web
 * pages are checked through the shadow WebView's last loaded URL.
 */
package com.dalnetia.vtex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.fragments.ActivityResultFragment;
import com.dalnetia.vtex.fragments.FavouritesFragment;
import com.dalnetia.vtex.fragments.OrdersFragment;
import com.dalnetia.vtex.fragments.PlaceholderFragment;
import com.dalnetia.vtex.fragments.RegretFragment;
import com.dalnetia.vtex.fragments.ResourceArgFragment;
import com.dalnetia.vtex.fragments.SignInFragment;
import com.dalnetia.vtex.fragments.StoreWebFragment;
import com.dalnetia.vtex.fragments.StoreWebViewFragment;
import com.dalnetia.vtex.fragments.StoresFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation shell: drawer items and toolbar icons reach their screens, back closes what is
 * open in order, the STORES screen lists the server's stores and the web pages load their URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends CartTestBase {

    /**
     * These positions must match the order of the drawer's items; goTo taps by index.
     */
    private static final int HOME = 0, CATEGORIES = 1, FAVOURITES = 2, LISTS = 3, STORES = 4,
            TERMS = 5, CONTACT = 6, ORDERS = 7;

    /** Opens the drawer from the hamburger icon and taps the item, then waits for its screen. */
    private static void goTo(Main main, int item, Class<?> screen) {
        // The hamburger icon opens the drawer first, so the item is tapped the way a user would
        // tap it.
        main.findViewById(R.id.hamburgerIcon).performClick();
        tapDrawerItem(main, item);
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)));
        // Back is ignored while the screen change animates (510 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Draws the window once. Robolectric draws no frames of its own, and the drawer slides open or
     * closed as frames are drawn.
     */
    private static boolean drawFrame(Main main) {
        View root = main.getWindow().getDecorView();
        // Draws the decor view into a bitmap of the window's size. The method returns true so it
        // can head an && chain in a wait condition, which draws one frame on each poll.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static String loadedUrl(Main main) {
        // The WebView is looked up in the screen currently shown, so it must be called after goTo
        // has waited for the right fragment.
        WebView webView = shown(main).getView().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void drawerItemsReachTheirScreens() {
        // Lists and orders are for signed-in users: signed in as SignInFragment does it.
        signIn();
        // signIn runs before openMain, so Main starts with the signed-in user and LISTS and ORDERS
        // open their own screens.
        Main main = openMain();

        goTo(main, CATEGORIES, ResourceArgFragment.class);
        goTo(main, FAVOURITES, FavouritesFragment.class);
        goTo(main, LISTS, ActivityResultFragment.class);
        goTo(main, STORES, StoresFragment.class);
        goTo(main, TERMS, StoreWebViewFragment.class);
        goTo(main, CONTACT, StoreWebFragment.class);
        goTo(main, ORDERS, OrdersFragment.class);
        // Ending on HOME also checks that picking an item leaves the drawer closed.
        goTo(main, HOME, PlaceholderFragment.class);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void signedOutListsAndOrdersAskToSignIn() {
        Main main = openMain();

        goTo(main, LISTS, SignInFragment.class);
        goTo(main, ORDERS, SignInFragment.class);
    }

    @Test
    public void toolbarLogoGoesHomeAndSearchIconOpensTheSearch() {
        Main main = openMain();
        goTo(main, STORES, StoresFragment.class);

        main.findViewById(R.id.toolbarLogo).performClick();
        waitFor("home", () -> shown(main) instanceof PlaceholderFragment);

        main.findViewById(R.id.searchIcon).performClick();
        waitFor("the search overlay", () -> main.findViewById(R.id.search_overlay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backClosesSearchThenDrawerThenMinicartThenScreen() {
        Main main = openMain();
        goTo(main, STORES, StoresFragment.class);
        View search = main.findViewById(R.id.search_overlay);
        View minicart = main.findViewById(R.id.minicart);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // The overlays are opened as minicart, search, drawer, but back closes them as search,
        // drawer, minicart. Back therefore follows a fixed priority, not the order of opening.
        main.findViewById(R.id.minicartIcon).performClick();
        waitFor("the minicart", () -> minicart.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.searchIcon).performClick();
        waitFor("the search overlay", () -> search.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.hamburgerIcon).performClick();
        // The drawer slides open only as frames are drawn, so each poll draws one frame.
        waitFor("the drawer", () -> drawFrame(main) && drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.VISIBLE, minicart.getVisibility());

        main.onBackPressed();
        waitFor("the search to close", () -> search.getVisibility() != View.VISIBLE);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        main.onBackPressed();
        waitFor("the drawer to close", () -> drawFrame(main) && !drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, minicart.getVisibility());

        main.onBackPressed();
        waitFor("the minicart to close", () -> minicart.getVisibility() != View.VISIBLE);
        assertTrue(shown(main) instanceof StoresFragment);

        // The last back returns to home instead of finishing the activity.
        main.onBackPressed();
        waitFor("home", () -> shown(main) instanceof PlaceholderFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void storesScreenListsTheServersStores() {
        Main main = openMain();
        goTo(main, STORES, StoresFragment.class);

        ListView list = shown(main).getView().findViewById(R.id.storeList);
        waitFor("the store list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Sucursal Pocitos", textOfRow(list, 1));
    }

    private static String textOfRow(ListView list, int position) {
        // getView with a null convertView builds a fresh row; android.R.id.text1 is the text view
        // of the platform's simple list row.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void webPagesLoadTheirUrls() {
        Main main = openMain();

        goTo(main, TERMS, StoreWebViewFragment.class);
        assertEquals("http://www.shop.example/institucional/atencion-al-cliente#item-1", loadedUrl(main));

        // The store has no tenant id, so contact falls back to the contact page.
        goTo(main, CONTACT, StoreWebFragment.class);
        assertEquals("http://www.shop.example/institucional/contacto", loadedUrl(main));

        goTo(main, HOME, PlaceholderFragment.class);
        // The regret icon is part of the home layout, which is inflated only after the switch to
        // home, so the test waits for it.
        waitFor("the social icons", () -> main.findViewById(R.id.regret) != null);
        main.findViewById(R.id.regret).performClick();
        waitFor("the regret page", () -> shown(main) instanceof RegretFragment);
        assertEquals("https://www.shop.example/arrepentimiento", loadedUrl(main));
    }
}
