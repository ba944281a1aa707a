/*
 * Share content that carries a graph object and a property name after the block parcelled by
 * ShareContent. The constructor reads the base block first, then the nested graph object, then the
 * name, in the same order that writeToParcel writes them, so both sides must change together.
 */
package com.facebook.i0.b;

import android.os.Parcel;

public final class OpenGraphContent extends ShareContent<OpenGraphContent, Object> {
    public static final Creator<OpenGraphContent> CREATOR = new Creator<OpenGraphContent>() {
        @Override
        public OpenGraphContent createFromParcel(Parcel parcel) {
            return new OpenGraphContent(parcel);
        }

        @Override
        public OpenGraphContent[] newArray(int n) {
            return new OpenGraphContent[n];
        }
    };
    private final OpenGraphObject graphObject;
    private final String propertyName;

    OpenGraphContent(Parcel parcel) {
        super(parcel);
        // Rebuilding through the builder makes graphObject a fresh object that is never null, even
        // if the parcel held none.
        this.graphObject = new OpenGraphObject.Builder().readFrom(parcel).build();
        this.propertyName = parcel.readString();
    }

    public OpenGraphObject getGraphObject() {
        return this.graphObject;
    }

    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        // Written as a nested parcelable, which OpenGraphObject.Builder.readFrom(Parcel) reads
        // back through readParcelable.
        parcel.writeParcelable(this.graphObject, 0);
        parcel.writeString(this.propertyName);
    }

    public int describeContents() {
        return 0;
    }
}
