/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): it stamps each hit with the
 * current screen name and keeps it in memory.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> stamped = new HashMap<>(hit);
        if (screenName != null) {
            stamped.put("&cd", screenName);
        }
        hits.add(stamped);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
