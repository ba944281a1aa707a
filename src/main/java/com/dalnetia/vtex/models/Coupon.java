package com.dalnetia.vtex.models;

import java.util.List;

/**
 * A coupon offered to a client card, read through Gson from a JSON array of objects:
 * {"couponCode": 123456789, "offerCode": 987654321, "enabled": false, "offer": false,
 * "creationDate": "01/01/2020", "expirationDate": "31/01/2020", "pictureThumb": "https://...",
 * "titles": ["20% OFF", "Yerba", "1 kg"], "link": "https://...", "termsAndConditions": "..."}.
 * The dates are shown as sent. titles holds at least one entry: the discount first, then the
 * description. An enabled coupon is switched off with its coupon code, a disabled one is switched
 * on with its offer code. termsAndConditions and link may be missing.
 */
public class Coupon {
    /**
     * These are JSON numbers; a long holds codes beyond the int range.
     */
    private long couponCode;
    private long offerCode;
    /**
     * This decides which code switches the coupon: couponCode turns an enabled one off, offerCode
     * turns a disabled one on.
     */
    private boolean enabled;
    private boolean offer;
    /**
     * Both dates stay text in the "dd/MM/yyyy" form they are sent in; nothing here parses them.
     */
    private String creationDate;
    private String expirationDate;
    private String pictureThumb;
    /**
     * The discount comes first, then the description lines.
     */
    private List<String> titles;
    private String link;
    private String termsAndConditions;

    public long getCouponCode() {
        return couponCode;
    }

    /**
     * Holds the code a switch answer returns once the coupon is enabled.
     */
    public void setCouponCode(long couponCode) {
        this.couponCode = couponCode;
    }

    public long getOfferCode() {
        return offerCode;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOffer() {
        return offer;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getPictureThumb() {
        return pictureThumb;
    }

    public List<String> getTitles() {
        return titles;
    }

    public String getLink() {
        return link;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }
}
