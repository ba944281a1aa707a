/*
 * Builds one Retrofit client per remote API, lazily on the first getter call, and keeps it in a
 * static field for later calls. Every client comes from createRetrofit: an OkHttp client with one
 * request interceptor, a network logging interceptor at body level, a plain Gson converter and a
 * base URL. Most getters use ContentTypeInterceptor. The coupons client uses
 * ClientHeaderInterceptor with 60-second timeouts. The shopping-lists client uses an
 * AuthInterceptor built from a Context.
 */
package com.dalnetia.vtex.data;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

class ServiceFactory {

    /**
     * 60,000 ms is 60 seconds; it is applied to the connect, read and write timeouts alike.
     */
    private static final Long TIMEOUT_MS = 60000L;

    private static ColorsApi colorsApi = null;
    private static PromotionApi promotionApi = null;
    private static ShoppingListsApi janisFrontService = null;
    private static CouponsApi couponsApi = null;
    private static BannersApi bannersApi = null;
    private static CartCompatibilityService cartCompatibilityService = null;
    private static CollectionQueryService collectionService = null;
    private static AppAvailabilityService appAvailabilityService = null;

    private static retrofit2.Retrofit createRetrofit(Interceptor interceptor, String url) {
        // A null timeout leaves OkHttp's default timeouts in place.
        return createRetrofit(interceptor, url, null);
    }

    private static retrofit2.Retrofit createRetrofit(Interceptor interceptor, String url, Long timeoutMs) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        // An application interceptor runs once per call, before the network layer.
        okHttpClient.addInterceptor(interceptor);
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        // Added as a network interceptor, so it logs each request actually sent, with full headers
        // and bodies, including any headers the request interceptor added.
        okHttpClient.addNetworkInterceptor(loggingInterceptor);
        if (timeoutMs != null) {
            okHttpClient.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            okHttpClient.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            okHttpClient.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        }
        retrofit2.Retrofit.Builder retrofitBuilder = new retrofit2.Retrofit.Builder();
        // Uses a default Gson, so no custom type adapters are registered for these clients.
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().create()));
        // Retrofit needs a base URL whose path ends in "/", as the shopping-lists and promotion
        // bases here do.
        retrofitBuilder.baseUrl(url);
        retrofitBuilder.client(okHttpClient.build());
        return retrofitBuilder.build();
    }

    static AppAvailabilityService getAppAvailabilityService() {
        // The check and the assignment are not synchronized, so two threads arriving together may
        // each build a client; the last one assigned is kept.
        if (appAvailabilityService == null) {
            appAvailabilityService = createRetrofit(
                    new ContentTypeInterceptor(), "https://www.store.example").create(AppAvailabilityService.class);
        }
        return appAvailabilityService;
    }

    static CartCompatibilityService getCartCompatibilityService() {
        if (cartCompatibilityService == null) {
            cartCompatibilityService = createRetrofit(
                    new ContentTypeInterceptor(), "https://www.store.example").create(CartCompatibilityService.class);
        }
        return cartCompatibilityService;
    }

    static CollectionQueryService getCollectionService() {
        if (collectionService == null) {
            collectionService = createRetrofit(
                    new ContentTypeInterceptor(), "https://www.store.example").create(CollectionQueryService.class);
        }
        return collectionService;
    }

    static ColorsApi getColorsApi() {
        if (colorsApi == null) {
            colorsApi = createRetrofit(new ContentTypeInterceptor(), "https://www.store.example").create(ColorsApi.class);
        }
        return colorsApi;
    }

    static CouponsApi getCouponsApi() {
        if (couponsApi == null) {
            // The only client built with the explicit TIMEOUT_MS timeouts and with
            // ClientHeaderInterceptor.
            couponsApi = createRetrofit(
                    new ClientHeaderInterceptor(), "https://ecommerce.market.example", TIMEOUT_MS).create(CouponsApi.class);
        }
        return couponsApi;
    }

    static BannersApi getBannersApi() {
        if (bannersApi == null) {
            bannersApi = createRetrofit(new ContentTypeInterceptor(), "https://www.store.example").create(BannersApi.class);
        }
        return bannersApi;
    }

    static ShoppingListsApi getJanisFrontService(Context context) {
        if (janisFrontService == null) {
            // The interceptor keeps the Context from the first call; later calls return the cached
            // client and ignore their context argument.
            janisFrontService = createRetrofit(new AuthInterceptor(context), "https://front.api.example/api/")
                    .create(ShoppingListsApi.class);
        }
        return janisFrontService;
    }

    static PromotionApi getPromotionApi() {
        if (promotionApi == null) {
            promotionApi = createRetrofit(new ContentTypeInterceptor(), "https://s3.amazonaws.com/store-assets/")
                    .create(PromotionApi.class);
        }
        return promotionApi;
    }
}
