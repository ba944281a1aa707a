package com.facebook.i0.b;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parcel layout is fixed: uri, string list, two strings, then the hashtag. Subclasses append their own
 * fields after this block.
 */
public abstract class ShareContent<P extends ShareContent, E> implements Parcelable {
    private final Uri contentUrl;
    private final Hashtag hashtag;
    private final List<String> stringList;
    private final String pageId;
    private final String ref;

    /**
     * Subclasses call this first, as Java requires, and then read their own fields after this
     * block.
     */
    protected ShareContent(Parcel parcel) {
        this.contentUrl = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        // An empty list is stored as null. Any other list becomes unmodifiable.
        this.stringList = readNonEmptyList(parcel);
        this.pageId = parcel.readString();
        this.ref = parcel.readString();
        // Reading through the builder means hashtag is never null, even when the parcel held none.
        this.hashtag = new Hashtag.Builder().readFrom(parcel).build();
    }

    private List<String> readNonEmptyList(Parcel parcel) {
        // readStringList fills the given list, so it starts empty to hold exactly the parcel's
        // entries.
        List<String> arrayList = new ArrayList<>();
        parcel.readStringList(arrayList);
        return arrayList.size() == 0 ? null : Collections.unmodifiableList(arrayList);
    }

    public Uri getContentUrl() {
        return this.contentUrl;
    }

    public Hashtag getHashtag() {
        return this.hashtag;
    }

    /**
     * Subclasses call this first and append their own fields after it.
     */
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeParcelable(this.contentUrl, 0);
        parcel.writeStringList(this.stringList);
        parcel.writeString(this.pageId);
        parcel.writeString(this.ref);
        // Written last, matching its read after ref; writeParcelable stores the class name for
        // readParcelable.
        parcel.writeParcelable(this.hashtag, 0);
    }

    public int describeContents() {
        return 0;
    }
}
