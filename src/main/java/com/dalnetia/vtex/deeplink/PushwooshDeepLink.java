/*
 * Builds a CustomDeepLink from a JSON payload whose l field holds the URL. parse rejects null
 * input, invalid JSON and URLs whose scheme differs from DeepLinkRouter.SCHEME. The constructor
 * then picks the type. Each getter reads the host or a query value only for its own type and
 * returns null otherwise.
 */
package com.dalnetia.vtex.deeplink;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class PushwooshDeepLink extends CustomDeepLink {

    private static final String PATH_PRODUCT = "p";

    private static final String HOST_COLLECTION = "collection";
    private static final String HOST_CATEGORY = "category";
    private static final String HOST_SEARCH = "search";

    private static final String FIELD_NAME_URL = "l";


    private static final String QUERY_PARAMETER_ID = "id";
    private static final String QUERY_PARAMETER_NAME = "name";

    private PushwooshDeepLink(JSONObject data) {
        super(data.optString(FIELD_NAME_URL));

        DeepLinkType type;
        // A last path segment of p marks a product link whatever the host; that host is then what
        // getProductLink returns.
        if(PATH_PRODUCT.equals(getUri().getLastPathSegment())) {
            type = DeepLinkType.PRODUCT_LINK;
        } else {
            // Otherwise the host picks the type, and any other host gives NONE.
            switch(getUri().getHost()) {
                case HOST_COLLECTION:
                    type = DeepLinkType.COLLECTION;
                    break;
                case HOST_CATEGORY:
                    type = DeepLinkType.CATEGORY;
                    break;
                case HOST_SEARCH:
                    type = DeepLinkType.SEARCH;
                    break;
                default:
                    type = DeepLinkType.NONE;
                    break;
            }
        }
        setType(type);
    }

    public static PushwooshDeepLink parse(String data) {
        if(data == null) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            // A malformed payload is only logged; the null check below then returns null.
            e.printStackTrace();
        }
        if(jsonObject == null) {
            return null;
        }
        String url = jsonObject.optString(FIELD_NAME_URL);
        // Only URLs whose parsed scheme is the app's scheme are accepted; everything else returns null.
        if(url == null || !DeepLinkRouter.SCHEME.equals(Uri.parse(url).getScheme())) {
            return null;
        }
        return new PushwooshDeepLink(jsonObject);
    }

    @Override
    public Integer getCategoryId() {
        // The id query parameter must be present and numeric, since Integer.valueOf throws
        // otherwise; for example host category with id=12 gives 12.
        return DeepLinkType.CATEGORY.equals(getType()) ? Integer.valueOf(getUri().getQueryParameter(QUERY_PARAMETER_ID)) : null;
    }

    @Override
    public String getCollectionId() {
        return DeepLinkType.COLLECTION.equals(getType()) ? getUri().getQueryParameter(QUERY_PARAMETER_ID) : null;
    }

    @Override
    public String getCollectionName() {
        return DeepLinkType.COLLECTION.equals(getType()) ? getUri().getQueryParameter(QUERY_PARAMETER_NAME) : null;
    }

    @Override
    public String getProductLink() {
        return DeepLinkType.PRODUCT_LINK.equals(getType()) ? getUri().getHost() : null;
    }
}
