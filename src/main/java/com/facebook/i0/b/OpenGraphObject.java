/*
 * A key-value container whose og:type entry is read and written through typed accessors, while
 * every other entry travels untouched in the inherited bundle. Objects are built through Builder
 * or read by CREATOR, which hands the parcel straight to ValueContainer's bundle reading.
 */
package com.facebook.i0.b;

import android.os.Parcel;

public final class OpenGraphObject extends ValueContainer<OpenGraphObject, OpenGraphObject.Builder> {
    public static final Creator<OpenGraphObject> CREATOR = new Creator<OpenGraphObject>() {
        @Override
        public OpenGraphObject createFromParcel(Parcel parcel) {
            return new OpenGraphObject(parcel);
        }

        @Override
        public OpenGraphObject[] newArray(int n) {
            return new OpenGraphObject[n];
        }
    };

    public String getType() {
        return this.getString("og:type");
    }

    private OpenGraphObject(Builder builder) {
        super(builder);
    }

    OpenGraphObject(Parcel parcel) {
        super(parcel);
    }


    public static final class Builder
            extends ValueContainer.Builder<OpenGraphObject, Builder> {
        public Builder setType(String type) {
            this.putString("og:type", type);
            return this;
        }

        public Builder readFrom(OpenGraphObject content) {
            if (content == null) {
                return this;
            }
            // putAll already copies og:type along with the rest of the bundle; setType then writes
            // the same value again, or stores a null string under og:type when the source had
            // none.
            return super.putAll(content).setType(content.getType());
        }

        Builder readFrom(Parcel parcel) {
            return this.readFrom((OpenGraphObject) parcel.readParcelable(OpenGraphObject.class.getClassLoader()));
        }

        public OpenGraphObject build() {
            return new OpenGraphObject(this);
        }
    }

}
