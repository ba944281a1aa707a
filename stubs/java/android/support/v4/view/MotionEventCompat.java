/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Delegates to AndroidX.
 */
package android.support.v4.view;

import android.view.MotionEvent;

@SuppressWarnings("deprecation")
public class MotionEventCompat {
    private MotionEventCompat() {
    }

    public static int getActionIndex(MotionEvent event) {
        return androidx.core.view.MotionEventCompat.getActionIndex(event);
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return androidx.core.view.MotionEventCompat.findPointerIndex(event, pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return androidx.core.view.MotionEventCompat.getPointerId(event, pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return androidx.core.view.MotionEventCompat.getX(event, pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return androidx.core.view.MotionEventCompat.getY(event, pointerIndex);
    }
}
