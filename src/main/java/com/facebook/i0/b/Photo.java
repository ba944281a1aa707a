/*
 * Media item holding a bitmap, an image uri, a boolean flag and a text, parcelled after the fields
 * written by ShareMedia. Only the uri has a getter here; the other fields are held so they can be
 * parcelled.
 */
package com.facebook.i0.b;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;

public final class Photo extends ShareMedia {
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel parcel) {
            return new Photo(parcel);
        }

        @Override
        public Photo[] newArray(int n) {
            return new Photo[n];
        }
    };
    private final Bitmap bitmap;
    private final String text;
    private final Uri imageUri;
    private final boolean flag;

    /**
     * Order must mirror writeToParcel: the media bundle, bitmap, uri, flag byte, string.
     */
    Photo(Parcel parcel) {
        super(parcel);
        this.bitmap = (Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader());
        this.imageUri = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        this.flag = parcel.readByte() != 0;
        this.text = parcel.readString();
    }

    public Uri getImageUri() {
        return this.imageUri;
    }

    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        // A null bitmap or uri is written as a null parcelable and reads back as null.
        parcel.writeParcelable(this.bitmap, 0);
        parcel.writeParcelable(this.imageUri, 0);
        // The flag travels as one byte, 1 for true and 0 for false; the constructor reads any
        // nonzero byte as true.
        parcel.writeByte(this.flag ? (byte) 1 : 0);
        parcel.writeString(this.text);
    }

    public int describeContents() {
        return 0;
    }
}
