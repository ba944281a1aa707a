/*
 * Caches the department category tree from the banners file as a singleton repository, supplying
 * the base repository with its remote call, array type and preference keys. Before each save, the
 * categories are numbered from zero depth-first, and every child receives the list of queries
 * leading down to it. Only type 0 is used, and getKeyFor and getLastRefreshKey ignore the type
 * they are given.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.models.CustomCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesCache extends CachedListRepository<CustomCategory> {

    /**
     * Shared counter for assignIds; saveToCache resets it to 0, so ids start again at 0 on each
     * save.
     */
    private static int nextId = 0;

    @SuppressLint("StaticFieldLeak")
    private static CategoriesCache instance;

    private CategoriesCache(Context _ctx) {
        super(_ctx);
    }

    // Numbers the categories depth-first and passes each parent's queries down to its children.
    private void assignIds(List<CustomCategory> categories) {
        for (CustomCategory category : categories) {
            category.setId(nextId++);
            // Leaves have no children list, so they get an id and nothing more.
            if (category.getCustomChildren() == null) {
                continue;
            }
            // Copying leaves the parent's own list unchanged; for example, a root with parents []
            // and query a gives each child [a], and a grandchild under a child with query b gets
            // [a, b].
            List<String> parentQueries = new ArrayList<>(category.getParentsQueries());
            parentQueries.add(category.getQuery());
            for (CustomCategory cat : category.getCustomChildren()) {
                cat.setParentsQueries(parentQueries);
            }
            assignIds(category.getCustomChildren());
        }
    }

    public static CategoriesCache getInstance(Context _ctx) {
        if (instance == null) {
            instance = new CategoriesCache(_ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    void onCacheCleared() {

    }

    @Override
    retrofit2.Call<List<CustomCategory>> fetchRemote(int type) {
        return ServiceFactory.getBannersApi().fetchBanners();
    }

    @Override
    Class<CustomCategory[]> getArrayType() {
        return CustomCategory[].class;
    }

    @Override
    void onDataLoaded(List<CustomCategory> data, long timestamp) {

    }

    @Override
    void saveToCache(int type, List<CustomCategory> data) {
        // Reset before numbering so a refetched tree gets ids starting at 0 again, not ids that
        // continue from the last save.
        nextId = 0;
        assignIds(data);
        super.saveToCache(type, data);
    }

    @Override
    int getRefreshType() {
        return 0;
    }

    public void fetchCategories(ResponseCallback<List<CustomCategory>> responseCallback) {
        this.load(0, responseCallback);
    }

    @Override
    long getCacheDuration() {
        return 86400000L;
    }

    @Override
    String getKeyFor(int type) {
        return "CATEGORIES_KEY_V2";
    }

    @Override
    String getPrefsName() {
        return "CATEGORIES_SHARED_PREFERENCES";
    }

    @Override
    String getLastRefreshKey(int type) {
        return "CATEGORIES_LAST_REFRESH_KEY_V2";
    }

}
