/*
 * Caches home collection links as a singleton repository, fetching them from a base URL taken from
 * the saved store or a default shop address. Type 1 reads the collections button from a fixed URL
 * under its own keys. Type 0 reads the regular list and appends a dynamic-collections path unless
 * the app is express-only. Before storage, every saved entry has its link prefixed with "?".
 * refreshIfNeeded clears the cache and may switch the base URL to the express store's home
 * collections URL, which later loads then use.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.CollectionQuery;
import com.dalnetia.vtex.models.Store;

import java.util.ArrayList;
import java.util.List;

public class CollectionsCache extends CachedListRepository<CollectionQuery> {

    @SuppressLint("StaticFieldLeak")
    private static CollectionsCache instance;

    /**
     * Base for type 0 requests; it is set in the constructor and again by refreshIfNeeded, and
     * fetchRemote reads it when building the URL.
     */
    private String baseUrl;

    private CollectionsCache(Context _ctx) {
        super(_ctx);
        Store store = Store.restore(CustomApplication.getInstance().getApplicationContext());
        // Clearing when the singleton is built ties the cached list to the URL chosen on the next
        // line.
        clearCache();
        setBaseUrl(store != null &&
                !AppUtils.isNullOrEmpty(store.getBaseUrl()) ?
                store.getBaseUrl() :
                "https://www.shop.example"
        );
    }

    private String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static CollectionsCache getInstance(Context _ctx) {
        if (instance == null) {
            instance = new CollectionsCache(_ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    void onCacheCleared() {

    }

    @Override
    retrofit2.Call<List<CollectionQuery>> fetchRemote(int type) {
        // Type 1 is the collections button; any other type is the regular collections list.
        if (type == 1) {
            // The button list ignores baseUrl and always uses the default host plus the button
            // path resource.
            return ServiceFactory.getCollectionService().getCollectionsByFilter("https://www.shop.example" + appContext.getString(R.string.collections_button));
        }
        String url = getBaseUrl();

        // Express-only builds use baseUrl as it is, since refreshIfNeeded may already have set it
        // to the express store's full home collections URL.
        if (! AppConfig.getDefaultConfig().isExpressOnly() ) {
            url += appContext.getString(R.string.dynamic_collections);
        }
        return ServiceFactory.getCollectionService().getCollections(url);
    }

    @Override
    Class<CollectionQuery[]> getArrayType() {
        return CollectionQuery[].class;
    }

    @Override
    protected boolean isExpired(int type) {
        // Counts as expired whenever Category.isSaved is false for the app context, whatever the
        // cache's age.
        return !Category.isSaved(appContext) || super.isExpired(type);
    }

    @Override
    protected boolean shouldRefreshOnStart() {
        return true;
    }

    @Override
    public void refreshIfNeeded() {
        // The base refresh only clears the cache; nothing is fetched until a later load, which
        // uses the URL set below.
        super.refreshIfNeeded();
        String homeCollectionsUrl = null;
        // Only express-only builds look at the store; in every other build homeCollectionsUrl
        // stays null and the default host is used.
        if (AppConfig.getDefaultConfig().isExpressOnly()) {
            Store store = Store.restore(appContext);
            if (store != null) {
                homeCollectionsUrl = store.getExpressStore().getHomeCollectionsUrl();
            }
        }
        clearCache();
        setBaseUrl(
                AppUtils.isNullOrEmpty(homeCollectionsUrl) ? "https://www.shop.example" : homeCollectionsUrl
        );
    }

    @Override
    int getRefreshType() {
        return 0;
    }

    public void fetchCollections(final ResponseCallback<List<CollectionQuery>> responseCallback) {
        this.load(0, responseCallback);
    }

    @Override
    void saveToCache(int type, List<CollectionQuery> data) {
        List<CollectionQuery> collections = new ArrayList<>();
        for (CollectionQuery collection : data) {
            // Example: a link a=1 is stored as ?a=1. The new objects replace the contents of the
            // list that was passed in, so the caller's list holds the prefixed links too.
            collections.add(new CollectionQuery(collection.name, "?" + collection.link));
        }
        data.clear();
        data.addAll(collections);
        super.saveToCache(type, data);
    }

    @Override
    void onDataLoaded(List<CollectionQuery> data, long timestamp) {

    }

    @Override
    long getCacheDuration() {
        return 21600000L;
    }

    @Override
    String getKeyFor(int type) {
        // Separate keys let the button list and the regular list be stored and aged independently.
        return type == 1 ? "BUTTON_COLLECTIONS_KEY" : "COLLECTION_KEY";
    }

    @Override
    String getPrefsName() {
        return "COLLECTION_SHARED_PREFERENCES";
    }

    @Override
    String getLastRefreshKey(int type) {
        return type == 1 ? "BUTTON_COLLECTIONS_LAST_REFRESH_KEY" : "COLLECTION_LAST_REFRESH_KEY";
    }
}
