/*
 * Produces one UUID per install and keeps it in a static field shared by every instance. The first
 * constructor call, under double-checked locking, reads a saved id from private preferences, or
 * else derives one from ANDROID_ID, the telephony device id or random bytes and saves it. Later
 * constructions do nothing, and getUuid returns the shared value.
 */
package com.dalnetia.vtex.helpers;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceId {
    /**
     * volatile lets the unlocked null check see a fully published value set by another thread.
     */
    protected volatile static UUID uuid;

    public DeviceId(Context context) {
        if (uuid == null) {
            synchronized (DeviceId.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences( "device_id.xml", Context.MODE_PRIVATE);
                    final String id = prefs.getString("device_id", null);

                    if (id != null) {
                        // A saved id is reused, so the value stays the same across launches; text
                        // that is not a UUID makes fromString throw IllegalArgumentException.
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            if (!"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes builds a version 3 UUID from the MD5 of the
                                // bytes, so the same ANDROID_ID always yields the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                // Without the phone-state permission there is no device id
                                // to read, so a random UUID is stored, as when the phone
                                // reports none.
                                final String deviceId = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                        ? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()
                                        : null;
                                uuid = deviceId != null
                                        ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
                                        : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        // commit writes synchronously, so the id is on disk before the constructor
                        // returns.
                        prefs.edit().putString("device_id", uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public String getUuid (){
        return uuid.toString();
    }
}
