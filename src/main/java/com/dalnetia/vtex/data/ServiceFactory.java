package com.dalnetia.vtex.data;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import o.c0;
import o.z;

/**
 * Builds each Retrofit API once and caches it statically. Calls are not synchronized, so
 * concurrent first calls may build twice.
 */
class ServiceFactory {

    private static final Long CACHE_TIMEOUT_MS = 60000L;

    private static ColorsApi vtexService = null;
    private static PromotionApi assetsService = null;
    private static ShoppingListsApi janisFrontService = null;
    private static CouponsApi cachedService = null;
    private static BannersApi plainService = null;
    private static CartCompatibilityService cartCompatibilityService = null;
    private static CollectionQueryService collectionService = null;
    private static AppAvailabilityService appAvailabilityService = null;

    private static q.u createRetrofit(z interceptor, String url) {
        return createRetrofit(interceptor, url, (Long) null);
    }

    private static q.u createRetrofit(z interceptor, String url, Long cacheTimeoutMs) {
        c0.a okHttpClient = new c0.a();
        okHttpClient.a(interceptor);
        o.l0.a loggingInterceptor = new o.l0.a();
        loggingInterceptor.d(o.l0.a.a_2.BODY);
        okHttpClient.b(loggingInterceptor);
        // The 60000 ms value is applied as the client's connect, read and write timeouts, not as a
        // response cache.
        if (cacheTimeoutMs != null) {
            okHttpClient.e(cacheTimeoutMs, TimeUnit.MILLISECONDS);
            okHttpClient.J(cacheTimeoutMs, TimeUnit.MILLISECONDS);
            okHttpClient.K(cacheTimeoutMs, TimeUnit.MILLISECONDS);
        }
        q.u.b retrofitBuilder = new q.u.b();
        retrofitBuilder.a(q.z.a.a.f(new GsonBuilder().create()));
        retrofitBuilder.b(url);
        retrofitBuilder.f(okHttpClient.c());
        return retrofitBuilder.d();
    }

    static AppAvailabilityService getAppAvailabilityService() {
        if (appAvailabilityService == null) {
            appAvailabilityService = createRetrofit(
                    new ContentTypeInterceptor(), "https://www.store.example").b(AppAvailabilityService.class);
        }
        return appAvailabilityService;
    }

    static CartCompatibilityService getCartCompatibilityService() {
        if (cartCompatibilityService == null) {
            cartCompatibilityService = createRetrofit(
                    new ContentTypeInterceptor(), "https://www.store.example").b(CartCompatibilityService.class);
        }
        return cartCompatibilityService;
    }

    static CollectionQueryService getCollectionService() {
        if (collectionService == null) {
            collectionService = createRetrofit(
                    new ContentTypeInterceptor(), "https://www.store.example").b(CollectionQueryService.class);
        }
        return collectionService;
    }

    static ColorsApi getVtexService() {
        if (vtexService == null) {
            vtexService = createRetrofit(new ContentTypeInterceptor(), "").b(ColorsApi.class);
        }
        return vtexService;
    }

    static CouponsApi getCachedService() {
        if (cachedService == null) {
            cachedService = createRetrofit(
                    new WalmartHeaderInterceptor(), "", CACHE_TIMEOUT_MS).b(CouponsApi.class);
        }
        return cachedService;
    }

    static BannersApi getPlainService() {
        if (plainService == null) {
            plainService = createRetrofit(new ContentTypeInterceptor(), "").b(BannersApi.class);
        }
        return plainService;
    }

    /**
     * The first Context given is kept by the interceptor for the life of the process. Later
     * contexts are ignored.
     */
    static ShoppingListsApi getJanisFrontService(Context context) {
        if (janisFrontService == null) {
            janisFrontService = createRetrofit(new AuthInterceptor(context), "https://front.api.example/api/")
                    .b(ShoppingListsApi.class);
        }
        return janisFrontService;
    }

    static PromotionApi getAssetsService() {
        if (assetsService == null) {
            assetsService = createRetrofit(new ContentTypeInterceptor(), "https://s3.amazonaws.com/store-assets/")
                    .b(PromotionApi.class);
        }
        return assetsService;
    }
}
