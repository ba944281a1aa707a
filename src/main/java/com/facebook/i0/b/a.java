package com.facebook.i0.b;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parcel layout is fixed: uri, string list, two strings, then b. Subclasses append their own
 * fields after this block.
 */
public abstract class a<P extends a, E> implements Parcelable {
    private final Uri b;
    private final b f;
    private final List<String> c;
    private final String d;
    private final String e;

    protected a(Parcel parcel) {
        this.b = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        // An empty list is stored as null. Any other list becomes unmodifiable.
        this.c = c(parcel);
        this.d = parcel.readString();
        this.e = parcel.readString();
        // Reading through the builder means f is never null, even when the parcel held no b.
        this.f = new b.b_2().c(parcel).b();
    }

    private List<String> c(Parcel parcel) {
        List<String> arrayList = new ArrayList<>();
        parcel.readStringList(arrayList);
        return arrayList.size() == 0 ? null : Collections.unmodifiableList(arrayList);
    }

    public Uri a() {
        return this.b;
    }

    public b b() {
        return this.f;
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeParcelable(this.b, 0);
        parcel.writeStringList(this.c);
        parcel.writeString(this.d);
        parcel.writeString(this.e);
        parcel.writeParcelable(this.f, 0);
    }

    public int describeContents() {
        return 0;
    }
}
