/*
 * Appends a JSON content-type header to every request on its OkHttp chain and forwards the rebuilt
 * request; it adds nothing else.
 */
package com.dalnetia.vtex.data;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class ContentTypeInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request.Builder b = chain.request().newBuilder();

        b.addHeader("content-type", "application/json");

        return chain.proceed(b.build());
    }
}
