package com.dalnetia.vtex.helpers;

import android.content.Context;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The per-install id sent with checkout links and the device registration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The id is held for the process; each test starts as a new process would. */
    @Before
    @After
    public void forgetId() {
        // The id lives in a static field, so without this reset a test would see the id of the one
        // before it.
        DeviceId.uuid = null;
    }

    private void setAndroidId(String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void storedIdWinsOverTheAndroidId() {
        String stored = "0f8fad5b-d9cb-469f-a165-70867728950e";
        // commit writes synchronously, so the stored id exists before DeviceId reads it.
        context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().putString("device_id", stored).commit();
        setAndroidId("a1b2c3d4e5f6");

        assertEquals(stored, new DeviceId(context).getUuid());
    }

    @Test
    public void androidIdGivesTheSameIdAndItIsStored() {
        setAndroidId("a1b2c3d4e5f6");
        // A name-based UUID of the Android id's UTF-8 bytes gives the same id on every install of
        // this device.
        String expected = UUID.nameUUIDFromBytes("a1b2c3d4e5f6".getBytes(StandardCharsets.UTF_8)).toString();

        assertEquals(expected, new DeviceId(context).getUuid());
        assertEquals(expected, context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
    }

    /** Without the phone permission there is no phone id to fall back on: a random id is kept instead. */
    @Test
    public void knownBrokenAndroidIdWithoutPhonePermissionGivesAStoredRandomId() {
        setAndroidId("9774d56d682e549c");

        String id = new DeviceId(context).getUuid();

        assertEquals(id, context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
        // The id is stored but not derived from this Android id, so a random one was made.
        assertFalse(id.equals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes(StandardCharsets.UTF_8)).toString()));
    }
}
