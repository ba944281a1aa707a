package com.dalnetia.vtex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.activities.Checkout;
import com.dalnetia.vtex.analytics.AnalyticsListener;
import com.dalnetia.vtex.models.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout, from the minicart's checkout button: the store's web checkout opens with the cart's
 * URL. The test plays the checkout page: it drives the page's WebViewClient and its BHAndroid
 * bridge as the loaded page would. Five milks (SKU 1011, 229.50) pass the minimum cart value.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends CartTestBase {

    @Test
    public void theOrderPlacedPageEmptiesTheCartAndTellsAnalytics() {
        List<String> analytics = recordAnalytics();
        Main main = openMainWithFiveMilks();
        ActivityController<Checkout> checkout = openCheckout(main);
        WebView page = checkout.get().findViewById(R.id.webView);
        String cartUrl = shadowOf(page).getLastLoadedUrl();
        // The cart URL carries each SKU with its quantity and seller; five milks give
        // sku=1011&qty=5&seller=1.
        assertTrue(cartUrl, cartUrl.contains("sku=1011&qty=5&seller=1"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // The following page URLs are built on the host the cart URL loaded from, as the real
        // checkout pages would be.
        String host = Uri.parse(cartUrl).getHost();
        // Finishing the order-placed page is what empties the cart and sends onOrderPlaced.
        client.onPageFinished(page, "https://" + host + "/checkout/orderPlaced/?og=1431220501000");
        assertTrue(Cart.getInstance().isEmpty());
        assertTrue(analytics.contains("onOrderPlaced"));

        // The page's "my orders" link takes the user to the orders screen with the cart cleared.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://" + host + "/account/orders"));
        // Main only reacts to Checkout closing once its result is delivered; the badge is checked
        // after that.
        returnToMain(main, checkout);
        waitDrawing(main, "the minicart badge to clear", () -> main.findViewById(R.id.minicartQuantity).getVisibility() == View.GONE);
    }

    @Test
    public void thePageEditsTheCartThroughTheBridge() throws Exception {
        Main main = openMainWithFiveMilks();
        WebView page = openCheckout(main).get().findViewById(R.id.webView);
        // The bridge is registered on the WebView under the name the page's script calls.
        Object bridge = shadowOf(page).getJavascriptInterface("BHAndroid");
        Method itemUpdated = bridge.getClass().getMethod("itemUpdated", String.class, int.class);
        // getMethod finds only public methods, but invoke still checks the class's own access,
        // which setAccessible lifts.
        itemUpdated.setAccessible(true);

        // From 5 to 7: the bridge sets the quantity outright.
        itemUpdated.invoke(bridge, "1011", 7);
        assertEquals(7, Cart.getInstance().getById("1011").getSelectedQuantity());

        // A link from checkout to another site loads in the same view: that page leaves the cart
        // alone.
        String cartUrl = shadowOf(page).getLastLoadedUrl();
        page.loadUrl("https://www.other.example/");
        // Away from the checkout's page, this call leaves the cart at 7.
        itemUpdated.invoke(bridge, "1011", 0);
        assertEquals(7, Cart.getInstance().getById("1011").getSelectedQuantity());

        // Back on the cart's URL, a quantity of 0 removes the SKU, so getById returns null.
        page.loadUrl(cartUrl);
        itemUpdated.invoke(bridge, "1011", 0);
        assertNull(Cart.getInstance().getById("1011"));
    }

    @Test
    public void theLocationAnswerReachesThePage() {
        Main main = openMainWithFiveMilks();
        Checkout checkout = openCheckout(main).get();
        WebView page = checkout.findViewById(R.id.webView);
        // The request code is read by reflection so the test uses the same value Checkout does.
        int requestCode = ReflectionHelpers.getStaticField(Checkout.class, "REQ_GEO");
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // An answer with no prompt waiting (as after the activity was recreated) is ignored.
        checkout.onRequestPermissionsResult(requestCode, location, denied);

        // The page asks for the location and the user denies the permission.
        List<Boolean> answer = new ArrayList<>();
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.shop.example",
                (origin, allow, retain) -> {
                    answer.add(allow);
                    answer.add(retain);
                });
        // The page's location prompt becomes a runtime permission request under that code.
        assertEquals(requestCode, shadowOf(checkout).getLastRequestedPermission().requestCode);
        checkout.onRequestPermissionsResult(requestCode, location, denied);
        // Exactly two entries: the earlier answer reached no callback. The page gets allow false,
        // and retain false so the choice is not remembered.
        assertEquals(List.of(false, false), answer);
    }

    @Test
    public void leavingCheckoutBeforePayingKeepsTheCart() {
        Main main = openMainWithFiveMilks();
        ActivityController<Checkout> checkout = openCheckout(main);
        WebView page = checkout.get().findViewById(R.id.webView);
        String host = Uri.parse(shadowOf(page).getLastLoadedUrl()).getHost();

        // The page's logo goes to the store's front page: checkout closes, back to home.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://" + host + "/"));
        assertTrue(checkout.get().isFinishing());
        // The default is true, so this passes only if the result carries clear set to false.
        assertFalse(shadowOf(checkout.get()).getResultIntent().getBooleanExtra("clear", true));
        returnToMain(main, checkout);
        // The cart still holds the five milks from before checkout.
        assertEquals(5, Cart.getInstance().getById("1011").getSelectedQuantity());
    }

    private static Main openMainWithFiveMilks() {
        saveStore();
        putInCart("1011", 5);
        Main main = launchMainWithCart();
        main.findViewById(R.id.minicartIcon).performClick();
        // The button enables once the cart passes the minimum value; drawing lets the minicart's
        // opening animation finish.
        waitDrawing(main, "checkout to be enabled", () -> main.findViewById(R.id.checkoutButton).isEnabled());
        return main;
    }

    private static ActivityController<Checkout> openCheckout(Main main) {
        main.findViewById(R.id.checkoutButton).performClick();
        return followTo(main, Checkout.class);
    }

    /** Hands Checkout's result back to Main, as the system does when Checkout finishes. */
    private static void returnToMain(Main main, ActivityController<Checkout> checkout) {
        shadowOf(main).receiveResult(checkout.getIntent(), shadowOf(checkout.get()).getResultCode(),
                shadowOf(checkout.get()).getResultIntent());
    }

    /**
     * Puts a recorder in front of the app's analytics chain (whose last link only logs) and
     * returns the names of the events it receives.
     */
    private static List<String> recordAnalytics() {
        List<String> events = new ArrayList<>();
        try {
            Field field = CustomApplication.class.getDeclaredField("analytics");
            field.setAccessible(true);
            // The existing chain is kept, so every recorded event still goes on to it.
            AnalyticsListener chain = (AnalyticsListener) field.get(CustomApplication.getInstance());
            // A proxy is possible because AnalyticsListener is an interface; every call is
            // recorded by method name, including ones the test never checks.
            field.set(CustomApplication.getInstance(), Proxy.newProxyInstance(AnalyticsListener.class.getClassLoader(),
                    new Class<?>[]{AnalyticsListener.class}, (proxy, method, args) -> {
                        events.add(method.getName());
                        // args is null for methods without parameters, and invoke accepts that.
                        return method.invoke(chain, args);
                    }));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return events;
    }
}
