/*
 * Wraps the private "bhfcm" preferences file, which holds a token, a retry flag and a notify flag;
 * writes go through apply and reach disk asynchronously.
 */
package com.dalnetia.vtex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private SharedPreferences prefs;

    public PushPreferences(Context context) {
        this.prefs = context.getSharedPreferences(
                "bhfcm", Context.MODE_PRIVATE);
    }

    public String getToken() {
        // null until a token has been stored.
        return prefs.getString("token", null);
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
        editor.apply();
    }

    public void setRetryEnabled(boolean enable) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("set_retry", enable);
        editor.apply();
    }

    public boolean isRetryEnabled() {
        // Defaults to false when never set; the notify flag has only a setter in this class.
        return prefs.getBoolean("set_retry", false);
    }

    public void setNotifyEnabled(boolean enable) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("set_notify", enable);
        editor.apply();
    }
}
