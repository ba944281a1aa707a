// Stand-in for the Pushwoosh SDK 5.x (com.pushwoosh:pushwoosh), which no package registry here
// serves. It holds the tags in memory and does nothing remote.
package com.pushwoosh.tags;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Tag names and values handed to Pushwoosh.setTags().
 */
public class TagsBundle {

    private final Map<String, Object> map = new HashMap<>();

    TagsBundle() {
    }

    void put(String key, Object value) {
        map.put(key, value);
    }

    public Map<String, Object> getMap() {
        return Collections.unmodifiableMap(map);
    }
}
