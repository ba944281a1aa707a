// Stand-in for the Pushwoosh SDK 5.x (com.pushwoosh:pushwoosh), which no package registry here
// serves. It holds the tags in memory and does nothing remote: no device registration, no push.
package com.pushwoosh;

import com.pushwoosh.tags.TagsBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the push SDK; only the members the app calls.
 */
public class Pushwoosh {

    private static Pushwoosh instance;

    private final Map<String, Object> tags = new HashMap<>();
    private boolean registered;

    private Pushwoosh() {
    }

    public static synchronized Pushwoosh getInstance() {
        if (instance == null) {
            instance = new Pushwoosh();
        }
        return instance;
    }

    /**
     * Only marks the device as registered; no request is sent.
     */
    public void registerForPushNotifications() {
        registered = true;
    }

    /**
     * Merges the given tags into the ones already set, a later value replacing an earlier one.
     */
    public void setTags(TagsBundle tagsBundle) {
        synchronized (tags) {
            tags.putAll(tagsBundle.getMap());
        }
    }
}
