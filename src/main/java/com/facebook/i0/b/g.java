package com.facebook.i0.b;

import android.os.Parcel;

/**
 * Only the parcel constructor exists, so instances come solely from CREATOR.
 */
public final class g extends h_2<g, h_2.a> {
    public static final Creator<g> CREATOR = new Creator<g>() {
        @Override
        public g createFromParcel(Parcel parcel) {
            return new g(parcel);
        }

        @Override
        public g[] newArray(int n) {
            return new g[n];
        }
    };

    g(Parcel parcel) {
        super(parcel);
    }


}
