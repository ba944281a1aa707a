/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * It is the AndroidX record under the old name.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityRecord;

@SuppressWarnings("deprecation")
public class AccessibilityRecordCompat
        extends androidx.core.view.accessibility.AccessibilityRecordCompat {

    private AccessibilityRecordCompat(AccessibilityRecord record) {
        super(record);
    }

    /** Returns a new record wrapping a framework one from the pool. */
    public static AccessibilityRecordCompat obtain() {
        return new AccessibilityRecordCompat(AccessibilityRecord.obtain());
    }
}
