/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Delegates to AndroidX.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    private ActivityCompat() {
    }

    /** Asks the user for the given permissions; the result comes to the activity. */
    public static void requestPermissions(Activity activity, String[] permissions,
            int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
