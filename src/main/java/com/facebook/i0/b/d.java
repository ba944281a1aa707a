package com.facebook.i0.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class d implements Parcelable {
    private final Bundle b;

    /**
     * Subclasses read their fields after this bundle, in writeToParcel order.
     */
    d(Parcel parcel) {
        this.b = parcel.readBundle();
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeBundle(this.b);
    }


}
