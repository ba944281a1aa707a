/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Delegates to AndroidX.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

@SuppressWarnings("deprecation")
public class ViewCompat {
    private ViewCompat() {
    }

    public static boolean canScrollHorizontally(View view, int direction) {
        return androidx.core.view.ViewCompat.canScrollHorizontally(view, direction);
    }

    public static int getOverScrollMode(View view) {
        return androidx.core.view.ViewCompat.getOverScrollMode(view);
    }

    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        androidx.core.view.ViewCompat.setAccessibilityDelegate(view, delegate);
    }

    public static int getImportantForAccessibility(View view) {
        return androidx.core.view.ViewCompat.getImportantForAccessibility(view);
    }

    public static void setImportantForAccessibility(View view, int mode) {
        androidx.core.view.ViewCompat.setImportantForAccessibility(view, mode);
    }

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }

    public static void postOnAnimation(View view, Runnable action) {
        androidx.core.view.ViewCompat.postOnAnimation(view, action);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        androidx.core.view.ViewCompat.setLayerType(view, layerType, paint);
    }
}
