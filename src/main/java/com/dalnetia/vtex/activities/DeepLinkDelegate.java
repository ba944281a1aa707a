/*
 * Gives the base deep-link delegate a one-element list holding the given router registry, so
 * incoming links are matched only against that registry's routes.
 */
package com.dalnetia.vtex.activities;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.dalnetia.vtex.deeplink.DeepLinkRouterRegistry;

import java.util.Arrays;

public final class DeepLinkDelegate extends BaseDeepLinkDelegate
{
    public DeepLinkDelegate(DeepLinkRouterRegistry registry)
    {
        super(Arrays.asList(
                // Add the app's only registry to the list
                registry
        ));
    }
}
