/*
 * Stand-in for Play services' fused location (the device's Play services app is not here),
 * answering from the device's LocationManager: hands out the fused location client.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
