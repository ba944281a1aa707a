package com.dalnetia.vtex.deeplink;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.dalnetia.vtex.Main;

import java.util.Arrays;
import java.util.List;

/**
 * Registry of the DeepLinkRouter module: every link the app accepts opens Main, which reads it
 * again through DeepLinkRouter.getDeepLinkFromIntent. The routes are those PushwooshDeepLink
 * knows: a product (last path segment "p", the host being the product link), a collection, a
 * category and a search.
 */
public class DeepLinkRouterRegistry implements Parser {

    /**
     * Routes are tried in this order and the first match wins. {link} takes the host of a product
     * link.
     */
    private static final List<DeepLinkEntry> REGISTRY = Arrays.asList(
            new DeepLinkEntry(DeepLinkRouter.SCHEME + "://{link}/p", DeepLinkEntry.Type.CLASS, Main.class, null),
            new DeepLinkEntry(DeepLinkRouter.SCHEME + "://collection", DeepLinkEntry.Type.CLASS, Main.class, null),
            new DeepLinkEntry(DeepLinkRouter.SCHEME + "://category", DeepLinkEntry.Type.CLASS, Main.class, null),
            new DeepLinkEntry(DeepLinkRouter.SCHEME + "://search", DeepLinkEntry.Type.CLASS, Main.class, null)
    );

    /**
     * @return the first route matching the uri, or null when none does.
     */
    @Override
    public DeepLinkEntry parseUri(String uri) {
        for (DeepLinkEntry entry : REGISTRY) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        return null;
    }
}
