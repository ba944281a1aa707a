/*
 * Lazily created singleton that stores two strings, CI and card, in the private "Coupons"
 * preferences file, each with a getter, setter, presence check and removal.
 */
package com.dalnetia.vtex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class CouponStorage {
    private static CouponStorage instance;
    private final SharedPreferences prefs;

    private CouponStorage(Context context) {
        prefs = context.getSharedPreferences("Coupons", Context.MODE_PRIVATE);
    }

    public static CouponStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CouponStorage(context.getApplicationContext());
        }
        return instance;
    }

    public void clearCi() {
        prefs.edit().remove("COUPONS_CI").apply();
    }

    public void clearCard() {
        prefs.edit().remove("COUPONS_CARD").apply();
    }

    /**
     * Returns an empty string when nothing is stored; hasCi tells absence apart from a stored
     * empty string.
     */
    public String getCi() {
        return prefs.getString("COUPONS_CI", "");
    }

    public String getCard() {
        return prefs.getString("COUPONS_CARD", "");
    }

    public boolean hasCi() {
        return prefs.contains("COUPONS_CI");
    }

    public boolean hasCard() {
        return prefs.contains("COUPONS_CARD");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public void setCi(String key) {
        prefs.edit().putString("COUPONS_CI", key).apply();
    }

    public void setCard(String key) {
        prefs.edit().putString("COUPONS_CARD", key).apply();
    }
}
