/*
 * Drives the barcode flow from Main. A helper grants the camera, starts the scanner from the
 * toolbar icon, checks that ScannerActivity was the activity requested and answers that request
 * with a code. Each test then waits for what Main does with the code: it opens the product page,
 * or it shows the error panel with a particular message.
 */
package com.dalnetia.vtex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Barcode scan: the scanner screen is launched once the camera is granted, and its result opens
 * the product with that EAN, or says why none opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends CatalogTestBase {

    /** Launches the scanner as the toolbar does and answers it with the given code. */
    private static void scan(Main main, String code) {
        // The permission is granted first, since the scanner is launched only once the camera is
        // allowed.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.startScanner(main.findViewById(R.id.scannerIcon));

        // This takes the pending start-for-result request. Robolectric never runs the scanner, so
        // the test answers the request itself below.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The answer is RESULT_OK with the code under the SCAN_RESULT extra, delivered to Main as
        // a finished scanner's result would be.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void knownEanOpensItsProduct() {
        Main main = openMain();
        scan(main, "7730001001012");
        waitFor("the scanned product", () -> findText(main, "Leche entera 1 L") != null
                && main.findViewById(R.id.productQuantity) != null);
    }

    @Test
    public void unknownEanSaysNotFound() {
        Main main = openMain();
        scan(main, "7730009999991");
        waitFor("the not-found message", () -> main.findViewById(R.id.errorWrapper) != null
                && main.findViewById(R.id.errorWrapper).isShown());
        // The text is compared with the string resource rather than a literal, so the check holds
        // in any language the resources are translated into.
        assertEquals(main.getString(R.string.productNotFound),
                ((TextView) main.findViewById(R.id.productErrorMessage)).getText().toString());
    }

    @Test
    public void invalidCodeSaysSo() {
        Main main = openMain();
        scan(main, "7730009999990");
        waitFor("the invalid-code message", () -> main.findViewById(R.id.errorWrapper) != null
                && main.findViewById(R.id.errorWrapper).isShown());
        // The same error panel is used here, but a code the app rejects must give the invalidCode
        // text and not productNotFound.
        assertEquals(main.getString(R.string.invalidCode),
                ((TextView) main.findViewById(R.id.productErrorMessage)).getText().toString());
    }
}
