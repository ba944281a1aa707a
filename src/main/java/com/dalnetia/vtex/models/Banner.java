package com.dalnetia.vtex.models;

/**
 * A slider banner: the image to show, the link a tap opens and the id reported to analytics.
 * HomeFragment fills it from the banner keys "src", "link" and "trackingId".
 */
public class Banner {
    /**
     * Any field left unset is null. For example, a banner without "link" has a null
     * collectionLink.
     */
    private String imageUrl;
    private String collectionLink;
    private String trackingId;

    /**
     * Filled through the setters; every field starts as null.
     */
    public Banner() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCollectionLink() {
        return collectionLink;
    }

    public void setCollectionLink(String collectionLink) {
        this.collectionLink = collectionLink;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
