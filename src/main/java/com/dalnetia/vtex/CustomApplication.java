/*
 * Application object that exposes itself as a static singleton and lazily holds a DevConfig and a
 * Google Analytics tracker. On start it sets up the Facebook SDK only when an app id string is
 * present, then builds the analytics listener with Facebook and Firebase reporting off. The config
 * can be saved to and restored from a Bundle under the key "config".
 */
package com.dalnetia.vtex;

import android.content.Context;
import android.os.Bundle;

import com.bighouseapps.vtex.walmart.R;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.dalnetia.vtex.analytics.AnalyticsBuilder;
import com.dalnetia.vtex.analytics.AnalyticsListener;
import com.dalnetia.vtex.config.DevConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import androidx.multidex.MultiDexApplication;

public class CustomApplication extends MultiDexApplication {
    private static CustomApplication instance;
    private AnalyticsListener analytics;
    private DevConfig config;
    private Tracker tracker;

    public CustomApplication() {
        // Set in the constructor, so getInstance is non-null once the platform has created the
        // application.
        instance = this;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    public DevConfig getConfig() {
        if (this.config == null) this.config = new DevConfig();
        return this.config;
    }

    /**
     * Synchronized so that concurrent first calls still create a single tracker.
     */
    public synchronized Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return this.tracker;
    }

    public AnalyticsListener getAnalytics() {
        return this.analytics;
    }

    public void restoreConfig(Bundle savedInstanceState) {
        // A Bundle without the key leaves config null, and the next getConfig then creates a fresh
        // DevConfig.
        this.config = savedInstanceState.getParcelable("config");
    }

    public void saveConfig(Bundle outState) {
        outState.putParcelable("config", this.getConfig());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();

        String facebookAppId = getString(R.string.facebook_app_id);

        if (!AppUtils.isNullOrEmpty(facebookAppId)) {
            FacebookSdk.sdkInitialize(context);
            AppEventsLogger.activateApp(this);
        }

        AnalyticsBuilder builder = new AnalyticsBuilder(this);
        builder.setFacebookEnabled(false);
        builder.setFirebaseEnabled(false);

        this.analytics = builder.build();
    }
}
