package com.facebook.i0.b;

import android.os.Parcel;

public final class e extends h_2<e, e.b> {
    public static final Creator<e> CREATOR = new Creator<e>() {
        @Override
        public e createFromParcel(Parcel parcel) {
            return new e(parcel);
        }

        @Override
        public e[] newArray(int n) {
            return new e[n];
        }
    };

    /**
     * The type lives in the shared bundle under "og:type", not in its own field.
     */
    public String e() {
        return this.c("og:type");
    }

    private e(b builder) {
        super(builder);
    }

    e(Parcel parcel) {
        super(parcel);
    }


    public static final class b
            extends h_2.a<e, b> {
        public b g(String type) {
            this.b("og:type", type);
            return this;
        }

        /**
         * Copies every bundle entry of content, then sets the type again. Null content leaves the
         * builder as it is.
         */
        public b f(e content) {
            if (content == null) {
                return this;
            }
            return ((b) super.c(content)).g(content.e());
        }

        b e(Parcel parcel) {
            return this.f((e) parcel.readParcelable(e.class.getClassLoader()));
        }

        public e d() {
            return new e(this);
        }
    }

}
