/*
 * Stand-in for Play services' fused location (the device's Play services app is not here),
 * answering from the device's LocationManager: the accuracy priority a request asks for.
 */
package com.google.android.gms.location;

public class LocationRequest {
    /** The most accurate location available, as Play services numbers it; answered from GPS. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
