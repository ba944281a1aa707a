package com.facebook.i0.b;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The share model stands alone: it needs no part of the app, so it runs on a plain Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareModelParcelTest {

    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void builtObjectSurvivesParcelAndIgnoresLaterBuilderCalls() {
        e.b builder = new e.b().g("product.item").b("og:title", "Arroz");
        e object = builder.d();
        builder.b("og:title", "changed");

        e copy = roundTrip(object, e.CREATOR);

        assertEquals("product.item", copy.e());
        assertEquals("Arroz", copy.c("og:title"));
    }

    @Test
    public void contentWithNestedObjectSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Uri.parse("https://www.shop.example/p"), 0);
        parcel.writeStringList(java.util.Collections.emptyList());
        parcel.writeString("page");
        parcel.writeString("ref");
        parcel.writeParcelable(new b.b_2().e("#tag").b(), 0);
        parcel.writeParcelable(new e.b().g("product.item").d(), 0);
        parcel.writeString("og:product");
        parcel.setDataPosition(0);
        f content = f.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        f copy = roundTrip(content, f.CREATOR);

        assertEquals("https://www.shop.example/p", copy.a().toString());
        assertEquals("#tag", copy.b().a());
        assertEquals("product.item", copy.d().e());
    }

    @Test
    public void missingNestedObjectsReadBackAsEmptyObjects() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(null, 0);
        parcel.writeStringList(null);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(null, 0);
        parcel.writeParcelable(null, 0);
        parcel.writeString(null);
        parcel.setDataPosition(0);
        f content = f.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertNull(content.b().a());
        assertNull(content.d().e());
    }
}
