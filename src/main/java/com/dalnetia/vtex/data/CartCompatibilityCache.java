/*
 * Caches cart compatibility rules for 24 hours and hands each loaded list to
 * CartCompatibilityManager. loadThen is the entry point. When BuildFlags.COMPATIBILITY_ENABLED is
 * off, it runs the follow-up at once with no network call. Otherwise it refreshes through
 * refreshThen, which uses stored rules while they are fresh, refetches them when stale, and then
 * runs the follow-up. Clearing the cache also clears the manager, so the manager's rules track
 * what is stored here.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.helpers.CartCompatibilityManager;
import com.dalnetia.vtex.models.CartCompatibility;

import java.util.List;

public class CartCompatibilityCache extends CachedListRepository<CartCompatibility> {

    @SuppressLint("StaticFieldLeak")
    private static CartCompatibilityCache instance;

    private CartCompatibilityCache(Context context) {
        super(context);
    }

    public static CartCompatibilityCache getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the static instance does not keep an activity
            // alive.
            instance = new CartCompatibilityCache(context.getApplicationContext());
        }
        return instance;
    }

    public static void loadThen(Context context, Runnable runnable) {
        if (!BuildFlags.COMPATIBILITY_ENABLED) {
            runnable.run();
        } else {
            CartCompatibilityCache.getInstance(context).refreshThen(runnable);
        }
    }

    @Override
    void onCacheCleared() {
        // Keeps the manager from holding rules after the stored copy has been dropped.
        CartCompatibilityManager.getInstance().clear();
    }

    @Override
    int getRefreshType() {
        return 0;
    }

    @Override
    retrofit2.Call<List<CartCompatibility>> fetchRemote(int refreshType) {
        // Sends the fixed client name "example-client" as the path segment of the request.
        return ServiceFactory.getCartCompatibilityService().getCartCompatibility("example-client");
    }

    @Override
    long getCacheDuration() {
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, which is 24 hours and fits in an int.
        return 1000 * 60 * 60 * 24;
    }

    @Override
    Class<CartCompatibility[]> getArrayType() {
        return CartCompatibility[].class;
    }

    @Override
    String getKeyFor(int refreshType) {
        return "COMPATIBILITY_KEY";
    }

    @Override
    String getPrefsName() {
        return "COMPATIBILITY_SHARED_PREFERENCES";
    }

    @Override
    String getLastRefreshKey(int refreshType) {
        return "COMPATIBILITY_LAST_REFRESH_KEY";
    }

    @Override
    void onDataLoaded(List<CartCompatibility> data, long lastRefresh) {
        CartCompatibilityManager.getInstance().setCompatibilities(data);
    }
}
