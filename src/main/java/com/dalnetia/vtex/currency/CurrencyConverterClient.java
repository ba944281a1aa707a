package com.dalnetia.vtex.currency;

import com.dalnetia.vtex.data.DateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import o.c0;

import q.u;

class CurrencyConverterClient {

    private static CurrencyApiService currencyApiService;

    /**
     * Lazily built once and shared; the GSON converter needs the custom Date adapter to parse
     * dates in the response.
     */
    static CurrencyApiService getCurrencyApiService() {
        if(currencyApiService == null) {
            u.b builder = new u.b();
            Gson gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
            builder.a(q.z.a.a.f(gsonBuilder));
            // The base URL is empty, so the endpoint path must resolve to a full URL by itself.
            builder.b("");
            c0.a clientBuilder = new c0.a();
            o.l0.a loggingInterceptor = new o.l0.a();
            // BODY level logs full requests and responses.
            loggingInterceptor.d(o.l0.a.a_2.BODY);
            clientBuilder.b(loggingInterceptor);
            builder.f(clientBuilder.c());
            currencyApiService = builder.d().b(CurrencyApiService.class);
        }
        return currencyApiService;
    }
}
