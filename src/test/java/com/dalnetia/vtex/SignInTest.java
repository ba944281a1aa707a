package com.dalnetia.vtex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.DeviceId;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.User;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in and out (jobs 23 and 24): the drawer's login row opens the sign-in screen; Google's
 * answer or a VTEX key signs in (the token is exchanged for a jwt, the drawer shows the e-mail,
 * the device is registered); the drawer's logout row signs out and empties the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends CartTestBase {

    /**
     * The account's e-mail, which the drawer shows once signed in.
     */
    private static final String EMAIL = "ana@example.com";

    /**
     * The user lives in a static that outlasts the test, and so does Google's store of the
     * signed-in account; later tests start signed out of both.
     */
    @After
    public void signOutAfterwards() {
        User.logout(context());
        zzp.zzd(context()).clear();
    }

    @Test
    public void anAccountAlreadySignedInWithGoogleSignsInAtOnce() {
        // The phone's Google sign-in kept the account from an earlier sign-in in this app, with
        // the options the sign-in screen asks for, where its sign-in activity stores them (zzp).
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context().getString(R.string.server_client_id))
                .build();
        zzp.zzd(context()).zzc(options, GoogleSignInAccount.zaa("1001", "google-id-token-ana", EMAIL,
                "Ana Pereira", "Ana", "Pereira", null, Long.MAX_VALUE / 1000, "ana", Collections.emptySet()));

        Main main = openMain();
        main.findViewById(R.id.hamburgerIcon).performClick();
        // With the account already stored, tapping login signs in without the test delivering any
        // activity result.
        main.findViewById(R.id.login).performClick();

        waitFor("the e-mail in the drawer", () -> EMAIL.equals(drawerEmail(main)));
        // The Google token is exchanged, so the stored login type is "jwt".
        assertEquals("jwt", User.getInstance(main).getLoginType());
    }

    @Test
    public void googleSignInShowsTheEmailAndRegistersTheDevice() {
        // The phone's Android ID, from which the app derives the device id it registers.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
        Main main = openSignIn();

        // Google's sign-in screen is a stand-in: its answer comes back the way the app receives
        // it, as the result of the intent the sign-in button started. First the user backs out.
        ShadowActivity.IntentForResult request = tapGoogleSignIn(main);
        assertNotNull("the sign-in button starts Google's sign-in", request);
        // A cancelled answer carries only a status, and the user must stay signed out.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        // Idling the main looper runs the result handling before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(User.isLogged(main));
        assertNotNull("the sign-in screen stays", main.findViewById(R.id.sign_in_button));

        // Then the account is picked: its answer carries the account, built with play-services' own
        // factory (zaa), as Google's sign-in activity returns it.
        request = tapGoogleSignIn(main);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1001", "google-id-token-ana", EMAIL,
                "Ana Pereira", "Ana", "Pereira", null, Long.MAX_VALUE / 1000, "ana", Collections.emptySet());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        waitFor("the e-mail in the drawer", () -> EMAIL.equals(drawerEmail(main)));
        User user = User.getInstance(main);
        assertEquals("jwt", user.getLoginType());
        // A JWT has three dot-separated parts: header, payload and signature.
        assertEquals(3, user.getToken().split("\\.").length);
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        // The GET has no user, so it is sent without auth headers. DeviceId recomputes the id from
        // the Android ID set above.
        String device = StubCalls.get("https://front.platform.example/api/2/customer/device//"
                + new DeviceId(main).getUuid(), null);
        assertNotNull("the device is registered", device);
        assertTrue(device, device.contains(EMAIL));
    }

    @Test
    public void vtexSignInWithAKey() {
        Main main = openSignIn();
        main.findViewById(R.id.vtexSignIn).performClick();
        waitFor("the VTEX sign-in form", () -> main.findViewById(R.id.vtexSignInKey) != null);

        EditText key = main.findViewById(R.id.vtexSignInKey);
        main.findViewById(R.id.vtexSignInButton).performClick();
        // An empty key must set an error on the field and not sign in.
        assertNotNull("an empty key is refused", key.getError());

        key.setText("vtex-app-key-and-token");
        main.findViewById(R.id.vtexSignInButton).performClick();

        waitFor("the e-mail in the drawer", () -> "cliente@shop.example".equals(drawerEmail(main)));
        User user = User.getInstance(main);
        // The sign-in method is kept apart from the login type: VTEX_LOGIN was chosen, and jwt is
        // what requests send.
        assertEquals(User.VTEX_LOGIN, user.getSignInLoginType());
        assertEquals("jwt", user.getLoginType());
        waitFor("the sign-in screens to close", () -> main.findViewById(R.id.vtexSignInKey) == null
                && main.findViewById(R.id.sign_in_button) == null);
    }

    @Test
    public void signOutClearsTheUserAndTheCart() {
        saveStore();
        // Signed in as SignInFragment saves the user after a Google sign-in (a stand-in job).
        signIn();
        putInCart("1011", 2);
        Main main = launchMainWithCart();
        waitFor("the e-mail in the drawer", () -> "cliente@shop.example".equals(drawerEmail(main)));

        main.findViewById(R.id.hamburgerIcon).performClick();
        main.findViewById(R.id.logout).performClick();

        // "-" is what the drawer's e-mail shows when no one is signed in.
        waitFor("the signed-out drawer", () -> "-".equals(drawerEmail(main)));
        assertFalse(User.isLogged(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        assertTrue("the cart is emptied", Cart.getInstance().isEmpty());
    }

    /** Opens Main and, from the drawer's login row, the sign-in screen. */
    private static Main openSignIn() {
        Main main = openMain();
        main.findViewById(R.id.hamburgerIcon).performClick();
        main.findViewById(R.id.login).performClick();
        waitFor("the sign-in screen", () -> main.findViewById(R.id.sign_in_button) != null);
        return main;
    }

    /**
     * Taps Google's sign-in button (its inner button takes the tap) and returns the sign-in
     * request it started.
     */
    private static ShadowActivity.IntentForResult tapGoogleSignIn(Main main) {
        ((ViewGroup) main.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Earlier started activities are skipped until the request with code 9001 is found. The
        // loop returns null if there is none.
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        } while (request != null && request.requestCode != 9001);
        return request;
    }

    private static String drawerEmail(Main main) {
        return ((TextView) main.findViewById(R.id.navigationEmail)).getText().toString();
    }
}
