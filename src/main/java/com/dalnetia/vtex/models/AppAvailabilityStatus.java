package com.dalnetia.vtex.models;

/**
 * Whether the app may be used, read through Gson from the app blocker file, a JSON array whose
 * first entry counts:
 * [{"blocked": true, "imageUrl": "https://...", "imageLink": "https://...", "backgroundColor": "#RRGGBB"}].
 * A blocked status shows the image full screen on the background color (which may be empty), and a
 * tap opens imageLink.
 */
public class AppAvailabilityStatus {
    /**
     * Gson fills the fields directly, so a missing "blocked" key reads as false.
     */
    private boolean blocked;
    private String imageUrl;
    private String imageLink;
    private String backgroundColor;

    /**
     * The status used when none can be read: the app is not blocked.
     */
    public static AppAvailabilityStatus getDefaultStatus() {
        AppAvailabilityStatus status = new AppAvailabilityStatus();
        // The image fields stay null in the default status.
        status.blocked = false;
        return status;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageLink() {
        return imageLink;
    }

    /**
     * This is null when the key is absent and may also be empty, so check it before parsing as a
     * color.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }
}
