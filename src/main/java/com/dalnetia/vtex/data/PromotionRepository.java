/*
 * Supplies the promotion-specific settings and hooks for CachedListRepository as a single shared
 * instance: the Retrofit call, the preferences file and keys, a five-minute cache lifetime and one
 * refresh type, 0. Data passed to onDataLoaded goes into PromotionCache with its expiration, and
 * onCacheCleared empties PromotionCache too.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.helpers.PromotionCache;
import com.dalnetia.vtex.models.Promotion;

import java.util.List;

import retrofit2.Call;

public class PromotionRepository extends CachedListRepository<Promotion> {
    /**
     * Only the application context reaches this field, because getInstance passes
     * getApplicationContext; the lint warning on a static context field is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static PromotionRepository instance;

    private PromotionRepository(Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call; later calls ignore the context argument and return
     * the same object.
     */
    public static PromotionRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PromotionRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * When the build flag turns promotions off, the runnable runs at once on the caller's thread;
     * otherwise it is handed to refreshThen on the shared instance.
     */
    public static void runWhenLoaded(Context context, Runnable runnable) {
        if (!com.dalnetia.vtex.BuildFlags.PROMOTIONS_ENABLED) {
            runnable.run();
        } else {
            getInstance(context).refreshThen(runnable);
        }
    }

    public boolean hasFreshPromotions() {
        // True when the cached promotions have expired, so fresh ones are due: the screens reload
        // on resume then, and the reload fetches them.
        return isExpired(0);
    }

    /**
     * Loads through the base class with refresh type 0, the only type this repository uses.
     */
    public void loadPromotions(ResponseCallback<List<Promotion>> callback) {
        load(0, callback);
    }

    @Override
    int getRefreshType() {
        return 0;
    }

    @Override
    Class<Promotion[]> getArrayType() {
        return Promotion[].class;
    }

    @Override
    Call<List<Promotion>> fetchRemote(int refreshType) {
        return ServiceFactory.getPromotionApi().fetchPromotions();
    }

    @Override
    void onCacheCleared() {
        PromotionCache.getInstance().clear();
    }

    @Override
    void onDataLoaded(List<Promotion> promotions, long expiration) {
        PromotionCache.getInstance().setPromotions(promotions, expiration);
    }

    @Override
    long getCacheDuration() {
        // Cache lifetime in milliseconds: 300000 = 5 × 60 × 1000, which is five minutes.
        return 300000L;
    }

    @Override
    String getKeyFor(int refreshType) {
        // Every refresh type maps to this one key, and the last-refresh key below does the same.
        return "PROMOTIONS_KEY";
    }

    @Override
    String getPrefsName() {
        return "PROMOTIONS_SHARED_PREFERENCES";
    }

    @Override
    String getLastRefreshKey(int refreshType) {
        return "PROMOTIONS_LAST_REFRESH_KEY";
    }
}
