/*
 * Passes the launching intent to DeepLinkDelegate, built over the router registry, which
 * dispatches it to the matching target. The activity then finishes at once, with no UI of its own.
 */
package com.dalnetia.vtex.activities;

import android.app.Activity;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.dalnetia.vtex.deeplink.DeepLinkRouter;
import com.dalnetia.vtex.deeplink.DeepLinkRouterRegistry;

@DeepLinkHandler({DeepLinkRouter.class})
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkDelegate deepLinkDelegate = new DeepLinkDelegate(new DeepLinkRouterRegistry());
        deepLinkDelegate.dispatchFrom(this);
        finish();
    }

}
