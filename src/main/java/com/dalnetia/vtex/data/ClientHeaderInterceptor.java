/*
 * Appends a fixed client header and a JSON content type to every request on its OkHttp chain;
 * unlike AuthInterceptor, it sends no user token and no accept header.
 */
package com.dalnetia.vtex.data;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class ClientHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request.Builder b = chain.request().newBuilder();

        b.addHeader("Janis-Client", "demostore");
        b.addHeader("content-type", "application/json");

        return chain.proceed(b.build());
    }
}
