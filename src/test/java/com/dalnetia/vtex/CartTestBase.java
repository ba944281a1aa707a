package com.dalnetia.vtex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.fragments.MinicartFragment;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.User;

import org.junit.Before;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the cart and order job tests (minicart, checkout, cart sync, orders): SKUs put
 * in the cart the way the product page adds them, and a signed-in user.
 */
public abstract class CartTestBase extends CatalogTestBase {

    /** The cart and the user live in statics that outlast a test; each test starts signed out. */
    @Before
    public void signOutAndEmptyCart() {
        // These run even when there is nothing to clear, so every test starts the same way
        // whatever ran before it.
        User.logout(context());
        Cart.getInstance().emptyCart(context());
        // The adapter is a static that outlives Main. Clearing it makes launchMainWithCart wait
        // for the new Main's adapter and not see one left by an earlier test.
        MinicartFragment.cartAdapter = null;
    }

    /**
     * Like waitFor, and draws the activity's window on each turn as the screen would, so that
     * view animations (the minicart's fades and slides, whose listeners go on with the work) run
     * to their end.
     */
    protected static void waitDrawing(Activity activity, String what, BooleanSupplier condition) {
        View root = activity.getWindow().getDecorView();
        // An unsized window would give a zero dimension, which createBitmap rejects, so 1 is the
        // minimum. Only the act of drawing matters here, not the picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        waitFor(what, () -> {
            // Drawing advances view animations, and their end listeners carry the work on.
            root.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** The amount as the app shows money. */
    protected static String money(double value) {
        return AppConfig.getDefaultConfig().formatCurrency(value);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Launches the app into Main, which restores the saved cart into its minicart. */
    protected static Main launchMainWithCart() {
        Main main = followTo(launch().get(), Main.class).get();
        // A count above 0 is how the restore is seen. A test must put something in the cart first;
        // with an empty cart this waits until the deadline.
        waitFor("the restored cart in the minicart", () -> MinicartFragment.cartAdapter != null
                && MinicartFragment.cartAdapter.getItemCount() > 0);
        return main;
    }

    /** Looks the SKU up on the server and adds the quantity to the cart, as the product page does. */
    protected static void putInCart(String skuId, int quantity) {
        final Product[] found = new Product[1];
        CatalogApi.fetchProductsBySkus(context(), Collections.singletonList(skuId), new ResponseCallback<List<Product>>() {
            @Override
            public void onResponse(List<Product> products) {
                // The lookup is for a single SKU, so the first product is the one that holds it.
                found[0] = products.get(0);
            }

            @Override
            public void onError(String statusText) {
            }

            @Override
            public void onUnauthorized() {
            }
        });
        // On an error found stays null and the wait fails at its deadline.
        waitFor("SKU " + skuId, () -> found[0] != null);
        // The SKU comes from the looked-up product, so the cart gets the same SKU object the
        // product page would add.
        Cart.getInstance().addItemQuantity(found[0].getSkuById(skuId), context(), quantity);
    }

    /**
     * Saves a signed-in user the way SignInFragment does after a successful Google sign-in (the
     * Google result itself is a stand-in job): the id token is exchanged on the server for a JWT.
     */
    protected static User signIn() {
        final boolean[] saved = new boolean[1];
        User user = new User("cliente@shop.example", "Ana", "Pereira")
                .setSignInToken("google-id-token-ana")
                .setSignInLoginType("google");
        // Saving exchanges the sign-in token with the server; the one-argument run is the success
        // path.
        user.save(context(), new ResultCallback2() {
            @Override
            public void run(Object success) {
                saved[0] = true;
            }

            @Override
            public void run(Object arg0, Object arg1) {
            }
        });
        waitFor("the token exchange", () -> saved[0]);
        return user;
    }
}
