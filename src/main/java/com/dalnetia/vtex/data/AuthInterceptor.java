/*
 * Adds fixed client, content-type and accept headers, plus the signed-in user's login type and
 * token, to every request on the OkHttp client it is installed on, then forwards the rebuilt
 * request.
 */
package com.dalnetia.vtex.data;

import android.content.Context;

import com.dalnetia.vtex.models.User;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class AuthInterceptor implements Interceptor {

    private Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        // addHeader appends rather than replaces, so a header the caller already set stays and a
        // second value is added beside it.
        Request.Builder b = chain.request().newBuilder();

        b.addHeader("Janis-Client", "demostore");
        b.addHeader("content-type", "application/json");
        b.addHeader("accept", "application/vnd.vtex.ds.v10+json");
        b.addHeader("X-Auth", User.getInstance(context).getLoginType());
        b.addHeader("X-Token", User.getInstance(context).getToken());

        return chain.proceed(b.build());
    }

}
