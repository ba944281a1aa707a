package com.facebook.i0.b;

import android.net.Uri;
import android.os.Parcel;

public final class c extends a<c, Object> {
    public static final Creator<c> CREATOR = new Creator<c>() {
        @Override
        public c createFromParcel(Parcel parcel) {
            return new c(parcel);
        }

        @Override
        public c[] newArray(int n) {
            return new c[n];
        }
    };
    private final String h;
    private final String g;
    private final Uri i;
    private final String j;

    /**
     * Read order must mirror writeToParcel: base fields first, then g, h, i, j. A change on one
     * side needs the same change on the other.
     */
    c(Parcel parcel) {
        super(parcel);
        this.g = parcel.readString();
        this.h = parcel.readString();
        this.i = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        this.j = parcel.readString();
    }

    public String d() {
        return this.j;
    }

    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        parcel.writeString(this.g);
        parcel.writeString(this.h);
        parcel.writeParcelable(this.i, 0);
        parcel.writeString(this.j);
    }

    public int describeContents() {
        return 0;
    }
}
