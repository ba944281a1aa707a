/*
 * Base for parcelable key-value objects backed by one Bundle. The constructor clones the builder's
 * bundle, so putting values into the builder afterwards leaves a built container unchanged, and
 * getBundle hands out a clone as well. On the parcel side, writeBundle and readBundle move the
 * whole bundle at once.
 */
package com.facebook.i0.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public abstract class ValueContainer<P extends ValueContainer, E extends ValueContainer.Builder>
        implements Parcelable {
    private final Bundle values;

    protected ValueContainer(Builder<P, E> builder) {
        this.values = (Bundle) builder.values.clone();
    }

    public Object get(String key) {
        return this.values.get(key);
    }

    public Bundle getBundle() {
        return (Bundle) this.values.clone();
    }

    public String getString(String key) {
        return this.values.getString(key);
    }

    public Set<String> keySet() {
        return this.values.keySet();
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeBundle(this.values);
    }

    ValueContainer(Parcel parcel) {
        // The builder class's loader resolves any parcelable values stored in the bundle.
        this.values = parcel.readBundle(Builder.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }


    public static abstract class Builder<P extends ValueContainer, E extends Builder> {
        private Bundle values = new Bundle();

        public E putString(String key, String value) {
            this.values.putString(key, value);
            // The unchecked cast returns the concrete builder type E, so calls made through a
            // subclass builder can still be chained.
            return (E) this;
        }

        public E putAll(P container) {
            if (container != null) {
                // Merges through getBundle(), which is a copy. Entries already set under the same key are
                // overwritten.
                this.values.putAll(container.getBundle());
            }
            return (E) this;
        }
    }

}
