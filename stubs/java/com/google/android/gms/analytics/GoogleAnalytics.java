/*
 * Stand-in for Google Analytics (play-services-analytics): the version that holds these classes
 * (8.4.0) does not run beside the current Play services, and its successor's implementation is
 * not served. It keeps the hits on the device in memory and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource (the tracking id) is not read: no hit leaves the device. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
