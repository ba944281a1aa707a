/*
 * Robolectric tests of cart sync that drive the app through its real screens against the stub
 * server. A test signs in and picks a store as needed, fills the cart through the catalog,
 * launches Main with that cart, then reaches the sync screen through the minicart and the summary
 * slides. Results are checked on screen and on the server, which is read back through the app's
 * own shopping-lists service. The base classes reset the server, user and cart before every test.
 */
package com.dalnetia.vtex;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.activities.CartSyncSummaryActivity;
import com.dalnetia.vtex.data.ShoppingListsService;
import com.dalnetia.vtex.helpers.AuthRetryHandler;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.CartSnapshot;
import com.dalnetia.vtex.service.response.BaseResponse;
import com.dalnetia.vtex.service.response.CartSnapshotResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cart sync, from the minicart's send button: a signed-in user goes through the summary slides to
 * the sync screen, which sends the cart to the account or receives the account's cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CartSyncTest extends CartTestBase {

    @Test
    public void sendStoresTheCartOnTheServer() {
        signIn();
        saveStore();
        // SKU 1011 with quantity 2; the assertions below expect one SKU line holding 2 units on
        // the server.
        putInCart("1011", 2);
        Main main = launchMainWithCart();

        View sync = openCartSync(main);
        waitDrawing(main, "the send row", () -> sync.findViewById(R.id.fragment_cart_sync_send).isShown());
        sync.findViewById(R.id.fragment_cart_sync_send).performClick();
        // The send row opens a dialog, and the sent message below is only awaited after this
        // accept button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.cart_sync_accept).performClick();

        waitDrawing(main, "the sent message", () -> main.getString(R.string.cart_sync_sent).equals(
                ((TextView) sync.findViewById(R.id.fragment_cart_sync_message_text)).getText().toString()));
        // The server copy is read only after the sent message shows, so the stored snapshot is the
        // one just sent.
        CartSnapshot stored = serverSnapshot();
        assertEquals(1, stored.getSkuList().size());
        assertEquals(2, stored.getSkuQuantity("1011"));
    }

    @Test
    public void receiveAddsTheServerCartToTheCart() {
        signIn();
        saveStore();
        // The account's cart, sent earlier from another phone: three packs of rice.
        putInCart("1111", 3);
        // The snapshot holds only SKU 1111 x 3 and becomes the account's cart; emptying the cart
        // afterwards leaves the server as the only place it exists.
        storeOnServer(new CartSnapshot(Cart.getInstance()));
        Cart.getInstance().emptyCart(context());
        putInCart("1011", 1);
        Main main = launchMainWithCart();

        View sync = openCartSync(main);
        waitDrawing(main, "the receive row", () -> sync.findViewById(R.id.fragment_cart_sync_receive).isShown());
        sync.findViewById(R.id.fragment_cart_sync_receive).performClick();
        // With a local cart too, the dialog's cancel button is "unify": the account's SKUs are
        // added to the local ones.
        ShadowDialog.getLatestDialog().findViewById(R.id.cart_sync_cancel).performClick();

        waitDrawing(main, "the received message", () -> main.getString(R.string.cart_sync_received).equals(
                ((TextView) sync.findViewById(R.id.fragment_cart_sync_message_text)).getText().toString()));
        // Both quantities survive, 3 from the server and 1 local, so the carts were merged rather
        // than one replacing the other.
        assertEquals(3, Cart.getInstance().getById("1111").getSelectedQuantity());
        assertEquals(1, Cart.getInstance().getById("1011").getSelectedQuantity());
    }

    @Test
    public void signedOutSyncAsksForLogin() {
        saveStore();
        putInCart("1011", 1);
        Main main = launchMainWithCart();
        // Without signIn, the base class leaves the user signed out.
        main.findViewById(R.id.minicartIcon).performClick();

        findText(main, "Enviar").performClick();
        waitDrawing(main, "the sign-in screen", () -> main.getFragmentManager().findFragmentByTag("SIGN_IN") != null);
    }

    @Test
    public void theSummarySlidesSurviveRecreation() {
        // The system rebuilds the slides from their saved state, as after a rotation.
        ActivityController<CartSyncSummaryActivity> summary = Robolectric.buildActivity(CartSyncSummaryActivity.class).setup();
        summary.recreate();
        // The recreated activity's title view must still show the first slide's title.
        assertEquals(context().getString(R.string.cart_sync_summary_first_slide_title),
                text(summary.get(), R.id.cart_sync_summary_fragment_title));
    }

    /** Taps the minicart's send button, skips the summary slides and returns the sync screen. */
    private static View openCartSync(Main main) {
        main.findViewById(R.id.minicartIcon).performClick();
        // The minicart appears through animations, which waitDrawing runs by drawing the window on
        // each turn.
        waitDrawing(main, "the minicart", () -> findText(main, "Enviar") != null);
        findText(main, "Enviar").performClick();

        ActivityController<CartSyncSummaryActivity> summary = followTo(main, CartSyncSummaryActivity.class);
        summary.get().findViewById(R.id.cart_sync_summary_activity_skip_button).performClick();
        // The summary activity was built on its own, so its result code and intent are handed to
        // Main here, as the system would on return.
        shadowOf(main).receiveResult(summary.getIntent(), shadowOf(summary.get()).getResultCode(),
                shadowOf(summary.get()).getResultIntent());

        final Fragment[] screen = new Fragment[1];
        // The array lets the lambda keep the fragment it found; both the fragment and its view
        // must exist before the view is returned.
        waitDrawing(main, "the cart sync screen", () -> (screen[0] = main.getFragmentManager().findFragmentByTag("CART_SYNC")) != null
                && screen[0].getView() != null);
        return screen[0].getView();
    }

    /** Reads the account's cart back from the server through the app's own service. */
    private static CartSnapshot serverSnapshot() {
        final CartSnapshot[] snapshot = new CartSnapshot[1];
        // Only onResponse records anything; with empty error and auth hooks, a failed request
        // shows up as the waitFor timeout below, after 15 s.
        ShoppingListsService.getInstance(context()).getCart(new AuthRetryHandler<CartSnapshotResponse>(context()) {
            @Override
            public void onResponse(CartSnapshotResponse response) {
                snapshot[0] = response.getSnapshot();
            }

            @Override
            public void onError(String statusText) {
            }

            @Override
            protected void onAuthFailed() {
            }

            @Override
            protected void retryRequest() {
            }
        });
        waitFor("the account's cart", () -> snapshot[0] != null);
        return snapshot[0];
    }

    /** Stores a snapshot as the account's cart through the app's own service. */
    private static void storeOnServer(CartSnapshot cart) {
        final boolean[] stored = new boolean[1];
        // Same pattern as serverSnapshot: only success sets the flag that the wait below polls.
        ShoppingListsService.getInstance(context()).updateCart(cart, new AuthRetryHandler<BaseResponse>(context()) {
            @Override
            public void onResponse(BaseResponse response) {
                stored[0] = true;
            }

            @Override
            public void onError(String statusText) {
            }

            @Override
            protected void onAuthFailed() {
            }

            @Override
            protected void retryRequest() {
            }
        });
        waitFor("the account's cart to be stored", () -> stored[0]);
    }
}
