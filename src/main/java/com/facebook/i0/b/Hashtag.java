/*
 * Holds one hashtag string and carries it through Android Parcels. Instances come from a Builder,
 * which can copy another hashtag or read a nested one out of a parcel, or from CREATOR, which
 * reads back the string that writeToParcel wrote. The string is the only field, so writing and
 * reading stay a single writeString/readString pair that must change together.
 */
package com.facebook.i0.b;

import android.os.Parcel;
import android.os.Parcelable;

public class Hashtag implements Parcelable {
    /**
     * Android looks this static field up by name when unmarshalling; createFromParcel expects the
     * parcel to sit at the string written by writeToParcel.
     */
    public static final Creator<Hashtag> CREATOR = new Creator<Hashtag>() {
        @Override
        public Hashtag createFromParcel(Parcel parcel) {
            return new Hashtag(parcel);
        }

        @Override
        public Hashtag[] newArray(int n) {
            return new Hashtag[n];
        }
    };
    private final String value;

    public String getValue() {
        return this.value;
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.value);
    }

    private Hashtag(Builder builder) {
        this.value = builder.value;
    }

    Hashtag(Parcel parcel) {
        this.value = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public static class Builder {
        private String value;


        /**
         * A null source leaves the builder unchanged, so build() then yields a hashtag with a null
         * string.
         */
        public Builder readFrom(Hashtag source) {
            if (source == null) {
                return this;
            }
            return this.setValue(source.getValue());
        }

        /**
         * Reads a nested hashtag. A null entry in the parcel is tolerated through readFrom(Hashtag).
         */
        Builder readFrom(Parcel parcel) {
            return this.readFrom((Hashtag) parcel.readParcelable(Hashtag.class.getClassLoader()));
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Hashtag build() {
            return new Hashtag(this);
        }
    }

}
