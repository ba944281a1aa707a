package com.facebook.i0.b;

import android.os.Parcel;

public final class f extends a<f, Object> {
    public static final Creator<f> CREATOR = new Creator<f>() {
        @Override
        public f createFromParcel(Parcel parcel) {
            return new f(parcel);
        }

        @Override
        public f[] newArray(int n) {
            return new f[n];
        }
    };
    private final e g;
    private final String h;

    f(Parcel parcel) {
        super(parcel);
        // Rebuilding through e.b makes g a fresh e that is never null, even if the parcel held
        // none.
        this.g = new e.b().e(parcel).d();
        this.h = parcel.readString();
    }

    public e d() {
        return this.g;
    }

    /**
     * Write order must match the parcel constructor.
     */
    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        parcel.writeParcelable(this.g, 0);
        parcel.writeString(this.h);
    }

    public int describeContents() {
        return 0;
    }
}
