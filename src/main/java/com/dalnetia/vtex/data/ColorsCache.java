/*
 * Singleton repository for product colors read from a JSON file. It passes each loaded list to
 * ColorManager along with its timestamp, and empties ColorManager whenever the cache is cleared.
 * Only type 0 is used. runWhenColorsReady lets callers wait for the colors, running the task at
 * once when the colors build flag is off.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.helpers.ColorManager;
import com.dalnetia.vtex.models.Color;

import java.util.List;

public class ColorsCache extends CachedListRepository<Color> {

    @SuppressLint("StaticFieldLeak")
    private static ColorsCache instance;

    private ColorsCache(Context _ctx) {
        super(_ctx);
    }

    public static ColorsCache getInstance(Context _ctx) {
        if (instance == null) {
            instance = new ColorsCache(_ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Run when colors are ready (earlier if they were available, or after fetching them)
     * If colors feature is disabled, it will be run immediately
     */
    public static void runWhenColorsReady(Context context, Runnable onLoad)  {
        if (! BuildFlags.COLORS_ENABLED) {
            onLoad.run();
            return;
        }
        // With colors enabled, when the task runs depends on refreshThen, so callers must not
        // assume it has run by the time this method returns.
        ColorsCache.getInstance(context).refreshThen(onLoad);
    }

    @Override
    void onCacheCleared() {
        // Keeps ColorManager in step with the repository, so it holds no colors after the cache is
        // cleared.
        ColorManager.getInstance().clear();
    }

    @Override
    retrofit2.Call<List<Color>> fetchRemote(int type) {
        return ServiceFactory.getColorsApi().fetchColors();
    }

    @Override
    Class<Color[]> getArrayType() {
        return Color[].class;
    }

    @Override
    void onDataLoaded(List<Color> data, long timestamp) {
        // The timestamp from the repository is passed through along with the list.
        ColorManager.getInstance().setColors(data, timestamp);
    }

    @Override
    int getRefreshType() {
        return 0;
    }

    public void fetchColors(ResponseCallback<List<Color>> responseCallback) {
        this.load(0, responseCallback);
    }

    @Override
    long getCacheDuration() {
        return 172800000L;
    }

    @Override
    String getKeyFor(int type) {
        return "COLORS_KEY";
    }

    @Override
    String getPrefsName() {
        return "COLORS_SHARED_PREFERENCES";
    }

    @Override
    String getLastRefreshKey(int type) {
        return "COLORS_LAST_REFRESH_KEY";
    }
}
