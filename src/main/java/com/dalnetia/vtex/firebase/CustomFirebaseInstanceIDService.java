package com.dalnetia.vtex.firebase;

import android.content.Context;

import com.dalnetia.vtex.helpers.PushPreferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Keeps the FCM token of this install in PushPreferences: register asks Firebase for the current
 * token when Main starts, and onNewToken stores every refreshed one.
 */
public class CustomFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Does nothing when no Firebase app is configured, since there is no token to fetch then.
     */
    public static void register(Context context) {
        // FirebaseInstanceId.getInstance needs a default Firebase app, so this check must come
        // before it.
        if (FirebaseApp.getApps(context).isEmpty()) {
            return;
        }

        final PushPreferences preferences = new PushPreferences(context);
        // This runs asynchronously. The token is stored only on success, and a failure leaves the
        // stored one.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(result -> preferences.setToken(result.getToken()));
    }

    @Override
    public void onNewToken(String token) {
        // The service itself is the context here.
        new PushPreferences(this).setToken(token);
    }
}
