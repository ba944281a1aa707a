package com.dalnetia.vtex.helpers;

import android.content.Context;

import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.models.User;

/**
 * Abstract class to handle unauthorized responses by refreshing the user's session and retrying.
 * To use this simply override the abstract methods and make the request call in retryRequest()
 */
public abstract class AuthRetryHandler<T> implements ResponseCallback<T> {

    private int retryCount = 0;
    private int maxRetries = 1;
    private final Context context;

    public AuthRetryHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onUnauthorized() {
        // A session can only be refreshed when a sign-in token exists; without one, fail at once.
        User user = User.getInstance(context);
        if(AppUtils.isNullOrEmpty(user.getSignInToken())){
            onAuthFailed();
            return;
        }
        User.save(user, context, new ResultCallback2() {
            @Override
            public void run(Object arg) {
                // retryCount is never reset, so each handler instance retries at most maxRetries
                // times in total; create a new instance per request.
                if((boolean) arg && retryCount < maxRetries) {
                    retryCount++;
                    retryRequest();
                }else {
                    onAuthFailed();
                }
            }

            @Override
            public void run(Object arg0, Object arg1) {

            }
        });
    }

    protected abstract void onAuthFailed();
    protected abstract void retryRequest();
}
