/*
 * Drives Main's coupons screen through its views: each test enters a document with
 * openCouponAccess or openCoupons, then reads and taps rows of the coupons RecyclerView, where
 * position 0 is the account header, 1 the status row and later positions hold coupons. Every row
 * is fetched through couponRow, which scrolls to it and waits for its view holder. Two tests check
 * the effect on the card by reading its paths through StubCalls.get.
 */
package com.dalnetia.vtex;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.activities.CouponsInstructionsActivity;
import com.dalnetia.vtex.helpers.CouponStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coupons (job 30), opened from home's coupons button: access with a document number, the card's
 * coupons, activating one, the physical print switch, the terms dialog, the status and text
 * filters and the instructions screen. Document 12345678 has card 900100200 with three coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends CatalogTestBase {

    /**
     * Base URL of card 900100200; the tests read the card itself for the print switch and its
     * coupons-offers path for activations.
     */
    private static final String CARD = "https://ecommerce.market.example/clients/900100200";

    /** The stored document and card outlast a test in CouponStorage; each test starts without. */
    @Before
    public void forgetTheDocument() {
        CouponStorage.getInstance(context()).clearCi();
        CouponStorage.getInstance(context()).clearCard();
    }

    @Test
    public void wrongDocumentFindsNoCoupons() {
        Main main = openCouponAccess();
        EditText document = main.findViewById(R.id.coupons_edit_ci);
        document.setText("123");
        // Three digits fail the length rule: setText alone, with no keyboard action, must already
        // disable the button and show the warning.
        assertFalse("too short to send", main.findViewById(R.id.coupons_input_ci_button).isEnabled());
        assertTrue(main.findViewById(R.id.coupons_invalid_ci_text).isShown());

        // Eight digits pass the rule; this number has no coupons, so the screen ends on the empty
        // message and couponTitles returns nothing.
        document.setText("87654321");
        main.findViewById(R.id.coupons_input_ci_button).performClick();

        waitFor("the no-coupons message", () -> findText(main, "No hay cupones disponibles.") != null);
        assertTrue(couponTitles(main).isEmpty());
    }

    @Test
    public void documentNumberListsTheCardsCoupons() {
        Main main = openCoupons();
        assertEquals(List.of("20% OFF", "2x1", "15% OFF"), couponTitles(main));
        // The two counts add up to the three coupons: one starts active and two inactive.
        assertEquals("1", text(statusRow(main), R.id.coupons_activated));
        assertEquals("2", text(statusRow(main), R.id.coupons_deactivated));
    }

    @Test
    public void activatingACouponStoresItOnTheServer() {
        Main main = openCoupons();
        couponRow(main, "2x1").findViewById(R.id.coupons_activate).performClick();

        waitFor("the activated message", () -> findText(main, "Cupón activado") != null);
        waitFor("the counts", () -> "2".equals(text(statusRow(main), R.id.coupons_activated)));
        assertEquals("Desactivar", ((TextView) couponRow(main, "2x1").findViewById(R.id.coupons_activate)).getText().toString());
        String coupons = StubCalls.get(CARD + "/coupons-offers", null);
        // Spaces are stripped so the JSON's spacing does not matter; [^}]* keeps the match inside
        // one object, so enabled:true must sit in the same entry as couponCode 501000102.
        assertTrue(coupons, coupons.replace(" ", "").matches(".*\"couponCode\":501000102,[^}]*\"enabled\":true.*"));
    }

    @Test
    public void physicalPrintSwitchIsSentToTheServer() {
        Main main = openCoupons();
        Switch print = statusRow(main).findViewById(R.id.coupons_physical_print);
        assertFalse(print.isChecked());

        statusRow(main).findViewById(R.id.coupons_physical_print_wrapper).performClick();
        // getLatestDialog returns null when no dialog has been shown, hence the null check before
        // tapping accept.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("the switch asks first", confirm != null && confirm.isShowing());
        confirm.findViewById(R.id.alert_dialog_accept).performClick();

        waitFor("the switch on", () -> ((Switch) statusRow(main).findViewById(R.id.coupons_physical_print)).isChecked());
        // The card must now hold physicalPrint true, whatever spacing its JSON uses.
        assertTrue(StubCalls.get(CARD, null).replace(" ", "").contains("\"physicalPrint\":true"));
    }

    @Test
    public void termsDialogShowsTheCouponsTerms() {
        Main main = openCoupons();
        couponRow(main, "20% OFF").findViewById(R.id.coupons_terms).performClick();

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms != null && terms.isShowing());
        String text = ((TextView) terms.findViewById(R.id.coupons_terms_text)).getText().toString();
        assertTrue(text, text.startsWith("Válido presentando la tarjeta en caja."));
        terms.findViewById(R.id.coupons_terms_close).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void statusAndTextFiltersNarrowTheCoupons() {
        Main main = openCoupons();
        statusRow(main).findViewById(R.id.coupons_inactive_button).performClick();
        waitFor("the inactive coupons", () -> couponTitles(main).equals(List.of("2x1", "15% OFF")));
        // One tag stands for the chosen status; its quantity, 2, matches the two inactive coupons.
        waitFor("the status tag", () -> ((RecyclerView) statusRow(main).findViewById(R.id.coupons_tags)).getChildCount() == 1);
        RecyclerView tags = statusRow(main).findViewById(R.id.coupons_tags);
        assertEquals("2", text(tags.getChildAt(0), R.id.coupon_tag_quantity));

        ((EditText) statusRow(main).findViewById(R.id.coupons_search_text)).setText("lácteos");
        // With the inactive filter still selected, the text lácteos leaves only 15% OFF.
        waitFor("the searched coupon", () -> couponTitles(main).equals(List.of("15% OFF")));

        ((EditText) statusRow(main).findViewById(R.id.coupons_search_text)).setText("yerba");
        // A text that matches no coupon shows this filter message, not the no-coupons message of
        // an unknown document.
        waitFor("the empty filter message", () -> findText(main, "No hay cupones para este filtro.") != null);
    }

    @Test
    public void aRebuiltStatusRowKeepsTheStatusFilter() {
        Main main = openCoupons();
        statusRow(main).findViewById(R.id.coupons_inactive_button).performClick();
        waitFor("the inactive coupons", () -> couponTitles(main).equals(List.of("2x1", "15% OFF")));

        // Turning the physical print on builds the status row anew.
        statusRow(main).findViewById(R.id.coupons_physical_print_wrapper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_accept).performClick();
        waitFor("the switch on", () -> ((Switch) statusRow(main).findViewById(R.id.coupons_physical_print)).isChecked());
        // isActivated marks the selected status button; it is read from the new row, so the
        // selection must survive the rebuild.
        assertTrue(statusRow(main).findViewById(R.id.coupons_inactive_button).isActivated());

        // A second tap on the selected status clears the filter.
        statusRow(main).findViewById(R.id.coupons_inactive_button).performClick();
        waitFor("all the coupons", () -> couponTitles(main).size() == 3);
    }

    @Test
    public void instructionsOpenAndClose() {
        Main main = openCoupons();
        statusRow(main).findViewById(R.id.coupons_instructions_text).performClick();

        // The tap starts the instructions activity from Main; followTo hands back its controller.
        CouponsInstructionsActivity instructions = followTo(main, CouponsInstructionsActivity.class).get();
        instructions.findViewById(R.id.coupons_instructions_close).performClick();
        assertTrue(instructions.isFinishing());
    }

    /** Opens Main and taps home's coupons button, which shows the document entry. */
    private static Main openCouponAccess() {
        Main main = openMain();
        // The coupons button is found by its label, so changing that text breaks every coupons
        // test.
        findText(main, "Cupones").performClick();
        // The entry is looked up again on each poll because it is not in the view tree until the
        // access screen is shown.
        waitFor("the document entry", () -> main.findViewById(R.id.coupons_edit_ci) != null
                && main.findViewById(R.id.coupons_edit_ci).isShown());
        return main;
    }

    /** Enters document 12345678 and waits for its card's three coupons. */
    private static Main openCoupons() {
        Main main = openCouponAccess();
        EditText document = main.findViewById(R.id.coupons_edit_ci);
        document.setText("12345678");
        // The done key sends the document without tapping the button.
        document.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the coupons", () -> couponTitles(main).size() == 3);
        return main;
    }

    /**
     * The discount texts of the coupon rows, in order, scrolling the grid to each as the user
     * does (the rows after the account header and the status row).
     */
    private static List<String> couponTitles(Main main) {
        List<String> titles = new ArrayList<>();
        RecyclerView grid = main.findViewById(R.id.coupons_grid);
        // Returning an empty list while the grid is missing, hidden or has no adapter lets waitFor
        // poll this before the coupons screen exists.
        if (grid == null || !grid.isShown() || grid.getAdapter() == null) {
            return titles;
        }
        for (int position = 2; position < grid.getAdapter().getItemCount(); position++) {
            // textsOf keeps only shown views, so each bound coupon row adds its discount text.
            titles.addAll(textsOf(couponRow(grid, position), R.id.coupons_discount));
        }
        return titles;
    }

    private static View couponRow(Main main, String discount) {
        RecyclerView grid = main.findViewById(R.id.coupons_grid);
        for (int position = 2; position < grid.getAdapter().getItemCount(); position++) {
            View row = couponRow(grid, position);
            if (textsOf(row, R.id.coupons_discount).contains(discount)) {
                return row;
            }
        }
        throw new AssertionError("no coupon " + discount);
    }

    /** The row at the adapter position, once the grid has scrolled it into view. */
    private static View couponRow(RecyclerView grid, int position) {
        // A RecyclerView gives no view holder for rows far from the visible area; scrolling first
        // makes it bind this position, and since bound views are reused, callers fetch a row again
        // rather than keep an old reference.
        grid.scrollToPosition(position);
        waitFor("coupon row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The status row (counts, status buttons, search, tags, print switch, instructions). */
    private static View statusRow(Main main) {
        // Position 1 is fetched fresh on each call, so tests see a rebuilt status row rather than
        // a stale view.
        return couponRow((RecyclerView) main.findViewById(R.id.coupons_grid), 1);
    }

    private static String text(View root, int id) {
        // The view with that id under root must be a TextView; otherwise the cast or the null
        // lookup fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The coupons load again when the app comes back; the print switch still shows what was sent. */
    @Test
    public void physicalPrintStaysOnWhenTheCouponsLoadAgain() {
        Main main = openCoupons();
        statusRow(main).findViewById(R.id.coupons_physical_print_wrapper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_accept).performClick();
        waitFor("the switch on", () -> ((Switch) statusRow(main).findViewById(R.id.coupons_physical_print)).isChecked());

        // Main's ActivityController sits in a private field of its shadow; pause then resume runs
        // the same Main through onPause and onResume, which brings the coupons back.
        ReflectionHelpers.<ActivityController<Main>>getField(shadowOf(main), "controller").pause().resume();
        long end = System.currentTimeMillis() + 2000;
        // The clock term keeps waitFor polling for at least 2000 ms even when three rows are
        // already shown, so the check below reads the rows after the reload rather than before it.
        waitFor("the coupons loaded again", () -> System.currentTimeMillis() > end && couponTitles(main).size() == 3);
        assertTrue(((Switch) statusRow(main).findViewById(R.id.coupons_physical_print)).isChecked());
    }
}
