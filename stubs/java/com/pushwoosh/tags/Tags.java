// Stand-in for the Pushwoosh SDK 5.x (com.pushwoosh:pushwoosh), which no package registry here
// serves. It holds the tags in memory and does nothing remote.
package com.pushwoosh.tags;

/**
 * Factory of tag bundles; only the members the app calls.
 */
public class Tags {

    private Tags() {
    }

    /**
     * A bundle holding the single string tag key = value.
     */
    public static TagsBundle stringTag(String key, String value) {
        TagsBundle bundle = new TagsBundle();
        bundle.put(key, value);
        return bundle;
    }
}
