package com.facebook.i0.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public abstract class h_2<P extends h_2, E extends h_2.a>
        implements Parcelable {
    private final Bundle b;

    protected h_2(a<P, E> builder) {
        // Cloned so that later builder calls do not change an already built object.
        this.b = (Bundle) ((a) builder).a.clone();
    }

    public Object a(String key) {
        return this.b.get(key);
    }

    /**
     * Returns a copy, so changes by the caller do not reach this object.
     */
    public Bundle b() {
        return (Bundle) this.b.clone();
    }

    public String c(String key) {
        return this.b.getString(key);
    }

    public Set<String> d() {
        return this.b.keySet();
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeBundle(this.b);
    }

    h_2(Parcel parcel) {
        this.b = parcel.readBundle(a.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }


    public static abstract class a<P extends h_2, E extends a> {
        private Bundle a = new Bundle();

        public E b(String key, String value) {
            this.a.putString(key, value);
            return (E) this;
        }

        public E c(P container) {
            if (container != null) {
                // Merges through b(), which is a copy. Entries already set under the same key are
                // overwritten.
                this.a.putAll(((h_2) container).b());
            }
            return (E) this;
        }
    }

}
