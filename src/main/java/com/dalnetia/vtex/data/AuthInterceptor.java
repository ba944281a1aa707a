package com.dalnetia.vtex.data;

import android.content.Context;

import com.dalnetia.vtex.models.User;

import o.e0;
import o.g0;
import o.z;

/**
 * Adds client, JSON, accept and user auth headers to every request.
 */
public class AuthInterceptor implements z {

    private Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public g0 a(z.a chain) {
        e0.a b = chain.b().h();

        b.a("Janis-Client", "demostore");
        b.a("content-type", "application/json");
        b.a("accept", "application/vnd.vtex.ds.v10+json");
        // The user is read on each request, so headers follow the current login.
        b.a("X-Auth", User.getInstance(context).getLoginType());
        b.a("X-Token", User.getInstance(context).getToken());

        return chain.a(b.b());
    }

}
