package com.dalnetia.vtex;

import android.app.Dialog;
import android.view.View;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.fragments.AppBlockedFragment;
import com.dalnetia.vtex.fragments.PlaceholderFragment;
import com.dalnetia.vtex.views.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's availability gates: the server's kill switch replaces Main with the blocked screen
 * until it is lifted, and a newer published version shows the update prompt, whose close button
 * ends Main.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest extends CartTestBase {

    @Test
    public void blockedAppShowsTheBlockedScreenUntilUnblocked() {
        StubServer.setBlocked(true);
        saveStore();
        Main main = followTo(launch().get(), Main.class).get();

        waitFor("the blocked screen", () -> shown(main) instanceof AppBlockedFragment);
        // While blocked, the bottom navigation is hidden along with the normal screens.
        assertEquals(View.GONE, main.findViewById(R.id.navigation_main_view).getVisibility());

        StubServer.setBlocked(false);
        // The blocked screen asks the server again every 5 minutes of real time; this runs that
        // poll now.
        ReflectionHelpers.callInstanceMethod(shown(main), "checkAppAvailability");

        // Once the block is lifted, home comes back and the navigation shows again.
        waitFor("home", () -> shown(main) instanceof PlaceholderFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_main_view).getVisibility());
    }

    @Test
    public void theBlockedScreenSurvivesRecreation() {
        StubServer.setBlocked(true);
        saveStore();
        ActivityController<Main> main = followTo(launch().get(), Main.class);
        waitFor("the blocked screen", () -> shown(main.get()) instanceof AppBlockedFragment);

        // The system rebuilds Main and its screens from their saved state, as after a rotation.
        main.recreate();
        // Finding the fragment is not enough: after recreation it must also have built its view
        // again.
        waitFor("the blocked screen again", () -> shown(main.get()) instanceof AppBlockedFragment
                && shown(main.get()).getView() != null);
    }

    @Test
    public void newerVersionShowsTheUpdatePromptAndClosingItEndsMain() {
        // This is newer than the app's own version, so the prompt must show.
        StubServer.setLatestVersion("2.19.0");
        Main main = openMain();

        // openMain returns once home shows, by which point the version check has shown its dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());

        // The dialog's cancel id is its close button.
        dialog.findViewById(R.id.alert_dialog_cancel).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void olderPublishedVersionShowsNoPrompt() {
        // 2.18.9 is older than 2.18.13, though it sorts after it as text.
        StubServer.setLatestVersion("2.18.9");
        Main main = openMain();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or some other dialog; the test fails only on a showing
        // update prompt.
        assertFalse(dialog instanceof UpdateDialog && dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
