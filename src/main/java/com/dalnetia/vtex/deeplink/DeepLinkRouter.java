package com.dalnetia.vtex.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deep link module of the app. Links reach Main either as the intent data forwarded by
 * DeepLinkActivity, or inside the "NotificationMessage" push payload, whose "l" field holds the
 * link.
 */
@DeepLinkModule
public class DeepLinkRouter {

    /** Scheme of the app's own links, e.g. shopapp://search?ft=arroz */
    public static final String SCHEME = "shopapp";

    /**
     * Returns null when the intent carries no link, or one whose scheme is not the app's.
     */
    public static CustomDeepLink getDeepLinkFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        Uri data = intent.getData();
        // Intent data takes precedence. A push payload in the extras is read only when there is no
        // data.
        if (data != null) {
            // The link is wrapped as a push payload, so both sources are parsed the same way.
            try {
                JSONObject payload = new JSONObject();
                // data.toString() keeps the scheme, so the link looks exactly as a push would
                // carry it.
                payload.put("l", data.toString());
                return PushwooshDeepLink.parse(payload.toString());
            } catch (JSONException e) {
                return null;
            }
        }

        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("NotificationMessage")) {
            return PushwooshDeepLink.parse(extras.getString("NotificationMessage"));
        }

        return null;
    }
}
