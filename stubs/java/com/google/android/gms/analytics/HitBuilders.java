/*
 * Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics): builds the hit parameters
 * that Tracker.send keeps.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return (T) this;
        }

        /** Reads the utm_* campaign parameters of a link into the hit. */
        public T setCampaignParamsFromUrl(String url) {
            // Only campaign, source and medium are read here; the Google Analytics library also
            // reads other utm_* parameters, such as utm_term and utm_content.
            Uri uri = Uri.parse(url);
            set("&cn", uri.getQueryParameter("utm_campaign"));
            set("&cs", uri.getQueryParameter("utm_source"));
            return set("&cm", uri.getQueryParameter("utm_medium"));
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
