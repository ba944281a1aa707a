/*
 * Robolectric tests for AppUtils helpers: EAN check digits, values read from product JSON, JSON
 * array conversion, text and date formatting, and resource colours. Each test calls the static
 * helpers directly and checks their answers on valid input, missing keys and unreadable text.
 */
package com.dalnetia.vtex.helpers;

import android.content.Context;

import com.bighouseapps.vtex.walmart.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The helpers the scanner, the product parser and the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void eanIsValidWhenItsCheckDigitMatchesAndShortCodesArePadded() {
        assertTrue(AppUtils.isValidEan("4006381333931"));
        // A 12-digit UPC-A code is read as its EAN-13 with a leading zero.
        assertTrue(AppUtils.isValidEan("036000291452"));
        // Same digits as the valid code with a check digit one higher, so only the check digit
        // decides.
        assertFalse(AppUtils.isValidEan("4006381333932"));
        // Weights alternate 1 and 3 from the left, so the twelfth digit, 1, counts 3; the sum is 3
        // and (10 − 3) mod 10 = 7.
        assertEquals(7, AppUtils.computeEanCheckDigit("000000000001"));
    }

    @Test
    public void productDataValuesAreReadFromTheirEscapedArrayForm() throws Exception {
        JSONObject product = new JSONObject().put("_ProductData",
                new JSONArray().put("{\"cart_limit\": 6, \"brandEcomId\": 12}"));
        // optString of an array gives its JSON text: an array holding one escaped JSON object
        // string, the form the getters parse.
        String productData = product.optString("_ProductData");

        assertEquals(6, AppUtils.getCartLimit(productData));
        assertEquals(12, AppUtils.getBrandEcomId(productData));
        // A readable object without the key gives 0, and so does text that is not JSON.
        assertEquals(0, AppUtils.getCartLimit("[\"{\\\"other\\\": 1}\"]"));
        assertEquals(0, AppUtils.getCartLimit("not json"));
    }

    @Test
    public void yesOptionsAcceptSiInItsArrayFormAndAMissingKeyIsNo() throws Exception {
        // Each option is a one-element array of text, as the catalog sends it.
        JSONObject product = new JSONObject("{\"aceptaCuotas\": [\"Si\"], \"entregaRapida\": [\"No\"]}");

        assertTrue(AppUtils.isYesOption(product, "aceptaCuotas"));
        assertFalse(AppUtils.isYesOption(product, "entregaRapida"));
        assertFalse(AppUtils.isYesOption(product, "esBebida"));
        // Lower-case "si" counts as yes, as does "Si" in the array form.
        assertTrue(AppUtils.isYes("si"));
    }

    @Test
    public void jsonArraysBecomeTextListsOrOneJoinedText() throws Exception {
        JSONArray values = new JSONArray("[1, \"Rojo\", true]");

        // Numbers and booleans become their text, and a null array gives an empty list.
        assertEquals(Arrays.asList("1", "Rojo", "true"), AppUtils.jsonArrayToList(values));
        assertTrue(AppUtils.jsonArrayToList(null).isEmpty());
        assertEquals("1, Rojo, true", AppUtils.joinJsonArray(values));
        assertEquals("", AppUtils.joinJsonArray(new JSONArray()));
    }

    @Test
    public void textHelpersFollowTheAppConventions() {
        // The literal word "null" counts as empty, but a blank space does not.
        assertTrue(AppUtils.isNullOrEmpty("null"));
        assertFalse(AppUtils.isNullOrEmpty(" "));
        assertEquals("Sabado Nandu", AppUtils.removeAccents("Sábado Ñandú"));
        // Dates are shown in UTC with lower-case markers.
        assertEquals("01/01/1970 12:00 am", AppUtils.formatDate(new Date(0), "dd/MM/yyyy h:mm a"));
        assertEquals("Diciembre", AppUtils.getMonthName(12));
        // Months are numbered 1 to 12; 13 gives an empty string.
        assertEquals("", AppUtils.getMonthName(13));
        assertEquals("Domingo", AppUtils.getWeekdayName(7));
    }

    /** The breadcrumbs' link colour has no red: it keeps its leading zeros. */
    @Test
    public void hexColorsKeepSixDigits() {
        Context context = RuntimeEnvironment.getApplication();

        // 0x0071ce would print as "71ce" without padding; the expected form is "#" followed by six
        // lower-case digits.
        assertEquals("#0071ce", AppUtils.getHexColor(context, R.color.breadCrumbOn));
        assertEquals("#000000", AppUtils.getHexColor(context, R.color.black));
    }
}
