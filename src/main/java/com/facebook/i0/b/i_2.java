package com.facebook.i0.b;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;

public final class i_2 extends d {
    public static final Creator<i_2> CREATOR = new Creator<i_2>() {
        @Override
        public i_2 createFromParcel(Parcel parcel) {
            return new i_2(parcel);
        }

        @Override
        public i_2[] newArray(int n) {
            return new i_2[n];
        }
    };
    private final Bitmap c;
    private final String f;
    private final Uri d;
    private final boolean e;

    /**
     * Order must mirror writeToParcel: d's bundle, bitmap, uri, flag byte, string.
     */
    i_2(Parcel parcel) {
        super(parcel);
        this.c = (Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader());
        this.d = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        // Any nonzero byte reads as true. The writer only emits 1 or 0.
        boolean bl = parcel.readByte() != 0;
        this.e = bl;
        this.f = parcel.readString();
    }

    public Uri a() {
        return this.d;
    }

    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        parcel.writeParcelable(this.c, 0);
        parcel.writeParcelable(this.d, 0);
        parcel.writeByte(this.e ? (byte) 1 : 0);
        parcel.writeString(this.f);
    }

    public int describeContents() {
        return 0;
    }
}
