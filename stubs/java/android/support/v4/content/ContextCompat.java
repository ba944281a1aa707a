/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Delegates to AndroidX.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    private ContextCompat() {
    }

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the given permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }
}
