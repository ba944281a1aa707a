package com.facebook.i0.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding a single string, and that string is its whole parcel form.
 */
public class b implements Parcelable {
    public static final Creator<b> CREATOR = new Creator<b>() {
        @Override
        public b createFromParcel(Parcel parcel) {
            return new b(parcel);
        }

        @Override
        public b[] newArray(int n) {
            return new b[n];
        }
    };
    private final String b_3;

    public String a() {
        return this.b_3;
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.b_3);
    }

    private b(b_2 builder) {
        this.b_3 = builder.a;
    }

    b(Parcel parcel) {
        this.b_3 = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public static class b_2 {
        private String a;


        /**
         * A null source leaves the builder unchanged, so build() then yields a b with a null
         * string.
         */
        public b_2 d(b source) {
            if (source == null) {
                return this;
            }
            return this.e(source.a());
        }

        /**
         * Reads a nested b. A null entry in the parcel is tolerated through d().
         */
        b_2 c(Parcel parcel) {
            return this.d((b) parcel.readParcelable(b.class.getClassLoader()));
        }

        public b_2 e(String value) {
            this.a = value;
            return this;
        }

        public b b() {
            return new b(this);
        }
    }

}
