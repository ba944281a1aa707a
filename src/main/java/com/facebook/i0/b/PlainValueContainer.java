/*
 * Concrete ValueContainer with no typed keys of its own and only a parcel constructor: CREATOR
 * passes the parcel to ValueContainer, which reads the whole bundle.
 */
package com.facebook.i0.b;

import android.os.Parcel;

public final class PlainValueContainer extends ValueContainer<PlainValueContainer, ValueContainer.Builder> {
    public static final Creator<PlainValueContainer> CREATOR = new Creator<PlainValueContainer>() {
        @Override
        public PlainValueContainer createFromParcel(Parcel parcel) {
            return new PlainValueContainer(parcel);
        }

        @Override
        public PlainValueContainer[] newArray(int n) {
            return new PlainValueContainer[n];
        }
    };

    PlainValueContainer(Parcel parcel) {
        super(parcel);
    }


}
