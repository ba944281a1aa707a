package com.facebook.i0.b;

import android.net.Uri;
import android.os.Parcel;

public final class TextContent extends ShareContent<TextContent, Object> {
    public static final Creator<TextContent> CREATOR = new Creator<TextContent>() {
        @Override
        public TextContent createFromParcel(Parcel parcel) {
            return new TextContent(parcel);
        }

        @Override
        public TextContent[] newArray(int n) {
            return new TextContent[n];
        }
    };
    private final String secondText;
    private final String firstText;
    private final Uri uri;
    private final String lastText;

    /**
     * Read order must mirror writeToParcel: base fields first, then the two texts, the uri, the last text. A change on one
     * side needs the same change on the other.
     */
    TextContent(Parcel parcel) {
        super(parcel);
        this.firstText = parcel.readString();
        this.secondText = parcel.readString();
        // A null uri written with writeParcelable reads back as null.
        this.uri = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        this.lastText = parcel.readString();
    }

    public String getLastText() {
        return this.lastText;
    }

    public void writeToParcel(Parcel parcel, int n) {
        // ShareContent's fields come before these in the parcel, so super is called first.
        super.writeToParcel(parcel, n);
        parcel.writeString(this.firstText);
        parcel.writeString(this.secondText);
        parcel.writeParcelable(this.uri, 0);
        parcel.writeString(this.lastText);
    }

    public int describeContents() {
        return 0;
    }
}
