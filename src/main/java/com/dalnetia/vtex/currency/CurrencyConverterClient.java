/*
 * Lazily builds and caches one CurrencyApiService whose Gson reads Date fields with
 * DateTypeAdapter and whose OkHttp client logs every exchange.
 */
package com.dalnetia.vtex.currency;

import com.dalnetia.vtex.data.DateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

class CurrencyConverterClient {

    private static CurrencyApiService currencyApiService;

    static CurrencyApiService getCurrencyApiService() {
        // Only the first call builds the service; later calls return the same instance, so these
        // settings are fixed from then on.
        if(currencyApiService == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
            builder.baseUrl("https://www.store.example");
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            // BODY level logs the headers and bodies of each request and response made through
            // this service.
            loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addNetworkInterceptor(loggingInterceptor);
            builder.client(clientBuilder.build());
            currencyApiService = builder.build().create(CurrencyApiService.class);
        }
        return currencyApiService;
    }
}
