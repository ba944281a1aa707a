/*
 * Base for parsed deep links: keeps the raw URL, parses it into a Uri on demand, and exposes a
 * link type that subclasses set after construction, so getType is null until setType runs.
 * Subclasses decide which id, name or product value each type yields.
 */
package com.dalnetia.vtex.deeplink;

import android.net.Uri;

public abstract class CustomDeepLink {

    private final String url;
    private DeepLinkType type;

    public enum DeepLinkType {
        PRODUCT_LINK,
        SEARCH,
        COLLECTION,
        CATEGORY,
        NONE
    }

    CustomDeepLink(String url) {
        this.url = url;
    }

    /**
     * Returns the query with a leading "?" only for search links, otherwise null. A search link
     * without a query gives "?" alone.
     */
    public String getSearchParameters() {
        String parameters = getUri().getQuery();
        if(DeepLinkType.SEARCH.equals(getType())) {
            return "?" + (parameters == null ? "" : parameters);
        }
        return null;
    }

    public abstract Integer getCategoryId();

    public abstract String getCollectionId();

    public abstract String getCollectionName();

    public abstract String getProductLink();

    public DeepLinkType getType() {
        return type;
    }

    void setType(DeepLinkType type) {
        this.type = type;
    }

    /**
     * Parses the URL anew on every call; nothing is cached.
     */
    protected Uri getUri() {
        return Uri.parse(getUrl());
    }

    public String getUrl() {
        return url;
    }
}
