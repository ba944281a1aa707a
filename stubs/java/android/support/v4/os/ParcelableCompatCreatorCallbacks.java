/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * It is the AndroidX interface under the old name, so AndroidX can build the creator.
 */
package android.support.v4.os;

import android.os.Parcel;

@SuppressWarnings("deprecation")
public interface ParcelableCompatCreatorCallbacks<T>
        extends androidx.core.os.ParcelableCompatCreatorCallbacks<T> {
    /** Creates an instance from the parcel, reading nested parcelables with the given loader. */
    T createFromParcel(Parcel in, ClassLoader loader);

    T[] newArray(int size);
}
