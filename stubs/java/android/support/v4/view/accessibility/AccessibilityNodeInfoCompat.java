/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * It is the AndroidX node info under the old name, over the same framework node.
 */
package android.support.v4.view.accessibility;

@SuppressWarnings("deprecation")
public class AccessibilityNodeInfoCompat
        extends androidx.core.view.accessibility.AccessibilityNodeInfoCompat {

    /** Wraps the framework node that the AndroidX one wraps. */
    public AccessibilityNodeInfoCompat(
            androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
        super(info.unwrap());
    }
}
