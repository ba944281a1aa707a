package com.dalnetia.vtex.data;

import o.e0;
import o.g0;
import o.z;

/**
 * Adds only the JSON content type header.
 */
public class ContentTypeInterceptor implements z {

    @Override
    public g0 a(z.a chain) {
        e0.a b = chain.b().h();

        b.a("content-type", "application/json");

        return chain.a(b.b());
    }
}
