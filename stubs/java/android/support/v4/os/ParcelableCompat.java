/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Delegates to AndroidX.
 */
package android.support.v4.os;

import android.os.Parcelable;

public class ParcelableCompat {
    private ParcelableCompat() {
    }

    /** Returns a creator that hands each parcel, with its class loader, to the callbacks. */
    @SuppressWarnings("deprecation")
    public static <T> Parcelable.Creator<T> newCreator(
            ParcelableCompatCreatorCallbacks<T> callbacks) {
        return androidx.core.os.ParcelableCompat.newCreator(callbacks);
    }
}
