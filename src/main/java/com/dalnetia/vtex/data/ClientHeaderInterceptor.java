package com.dalnetia.vtex.data;

import o.e0;
import o.g0;
import o.z;

/**
 * Adds the client header and JSON content type to every request.
 */
public class ClientHeaderInterceptor implements z {

    @Override
    public g0 a(z.a chain) {
        // Copies the outgoing request into a builder so headers can be added.
        e0.a b = chain.b().h();

        b.a("Janis-Client", "demostore");
        b.a("content-type", "application/json");

        return chain.a(b.b());
    }
}
