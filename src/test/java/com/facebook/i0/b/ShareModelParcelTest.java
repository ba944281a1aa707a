/*
 * Checks that the share model classes OpenGraphObject, OpenGraphContent and Hashtag write to an
 * Android Parcel and read back from it, under Robolectric on a plain Application. roundTrip writes
 * a Parcelable, rewinds the parcel and reads it with the given creator. Two tests build
 * OpenGraphContent straight from a hand-written parcel, so the order its creator reads is spelled
 * out there: a URL, a string list, two strings, a Hashtag, an OpenGraphObject and a final string.
 */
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
        // Writing leaves the position at the end; without rewinding, the creator would read past
        // the data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void builtObjectSurvivesParcelAndIgnoresLaterBuilderCalls() {
        OpenGraphObject.Builder builder = new OpenGraphObject.Builder().setType("product.item").putString("og:title", "Arroz");
        OpenGraphObject object = builder.build();
        // Changing the builder after build leaves the built object's title as "Arroz".
        builder.putString("og:title", "changed");

        OpenGraphObject copy = roundTrip(object, OpenGraphObject.CREATOR);

        assertEquals("product.item", copy.getType());
        assertEquals("Arroz", copy.getString("og:title"));
    }

    @Test
    public void contentWithNestedObjectSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        // Each write must match the creator's read order exactly, or later fields are read from
        // the wrong bytes.
        parcel.writeParcelable(Uri.parse("https://www.shop.example/p"), 0);
        parcel.writeStringList(java.util.Collections.emptyList());
        parcel.writeString("page");
        parcel.writeString("ref");
        parcel.writeParcelable(new Hashtag.Builder().setValue("#tag").build(), 0);
        parcel.writeParcelable(new OpenGraphObject.Builder().setType("product.item").build(), 0);
        parcel.writeString("og:product");
        parcel.setDataPosition(0);
        OpenGraphContent content = OpenGraphContent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The content built from the parcel must survive a second trip through its own
        // writeToParcel.
        OpenGraphContent copy = roundTrip(content, OpenGraphContent.CREATOR);

        assertEquals("https://www.shop.example/p", copy.getContentUrl().toString());
        assertEquals("#tag", copy.getHashtag().getValue());
        assertEquals("product.item", copy.getGraphObject().getType());
    }

    @Test
    public void missingNestedObjectsReadBackAsEmptyObjects() {
        Parcel parcel = Parcel.obtain();
        // Every field is written as null.
        parcel.writeParcelable(null, 0);
        parcel.writeStringList(null);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(null, 0);
        parcel.writeParcelable(null, 0);
        parcel.writeString(null);
        parcel.setDataPosition(0);
        OpenGraphContent content = OpenGraphContent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Null nested parcelables come back as empty Hashtag and OpenGraphObject instances, not as
        // null, so these getters can be called safely.
        assertNull(content.getHashtag().getValue());
        assertNull(content.getGraphObject().getType());
    }
}
