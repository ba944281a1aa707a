/*
 * Parcelable base whose only state is a Bundle of parameters, read from the Parcel when built and
 * written back by writeToParcel.
 */
package com.facebook.i0.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class ShareMedia implements Parcelable {
    private final Bundle params;

    ShareMedia(Parcel parcel) {
        this.params = parcel.readBundle();
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeBundle(this.params);
    }


}
