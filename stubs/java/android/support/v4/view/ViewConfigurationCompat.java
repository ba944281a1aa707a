/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Delegates to AndroidX.
 */
package android.support.v4.view;

import android.view.ViewConfiguration;

@SuppressWarnings("deprecation")
public class ViewConfigurationCompat {
    private ViewConfigurationCompat() {
    }

    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return androidx.core.view.ViewConfigurationCompat.getScaledPagingTouchSlop(config);
    }
}
