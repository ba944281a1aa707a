/*
 * Abstract base for remote lists that are cached as JSON in a private SharedPreferences file.
 * Subclasses supply the prefs name, the data key, the timestamp key, the cache duration, the
 * remote call and two hooks. load serves stored data while it is fresh and otherwise fetches,
 * stores and returns new data. refreshThen does the same for the subclass's own refresh type and
 * runs a follow-up whatever the outcome. Each save stores the current epoch milliseconds as a
 * string under the timestamp key, and freshness is measured from that value.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.service.response.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressLint("ApplySharedPref")
public abstract class CachedListRepository<T> {

    private final SharedPreferences prefs;
    protected final Context appContext;

    CachedListRepository(Context context) {
        appContext = context;
        // getPrefsName is called from the base constructor, before subclass fields are set, so
        // overrides must not depend on subclass fields.
        prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    abstract int getRefreshType();

    abstract retrofit2.Call<List<T>> fetchRemote(int refreshType);

    abstract long getCacheDuration();

    abstract Class<T[]> getArrayType();

    abstract String getKeyFor(int refreshType);

    abstract String getPrefsName();

    abstract String getLastRefreshKey(int refreshType);

    abstract void onCacheCleared();

    abstract void onDataLoaded(List<T> data, long expiryTime);

    private List<T> getCached(int refreshType) {
        if (prefs != null && prefs.contains(getKeyFor(refreshType))) {
            // Gson parses the stored string into the subclass's array type, and Arrays.asList
            // wraps it as a fixed-size list.
            return Arrays.asList(new Gson().fromJson(prefs.getString(getKeyFor(refreshType), ""), getArrayType()));
        }
        return null;
    }

    private String extractError(retrofit2.Response<List<T>> response) {
        ErrorResponse error = parseError(response);
        // Prefers the error field and falls back to message when error is null or empty.
        return (error.getError() == null || error.getError().isEmpty()) ? error.getMessage() : error.getError();
    }

    private long getExpiryTime(int refreshType) {
        // Expiry is the stored refresh time plus the duration; for example, 1,000 plus 86,400,000
        // gives 86,401,000. The timestamp must already be stored, which holds after saveToCache
        // and whenever isExpired has returned false.
        return Long.parseLong(prefs.getString(getLastRefreshKey(refreshType), "")) + getCacheDuration();
    }

    private void executeCall(retrofit2.Call<List<T>> call, final ResponseCallback<List<T>> callback) {
        // Non-2xx replies and network failures are both logged and turned into the same generic
        // message for the caller. A 401 also arrives as onError, because this method never calls
        // onUnauthorized.
        call.enqueue(new retrofit2.Callback<List<T>>() {

            @Override
            public void onResponse(retrofit2.Call<List<T>> call, retrofit2.Response<List<T>> response) {
                if (response.isSuccessful()) {
                    callback.onResponse(response.body());
                } else {
                    AppLogger.info(getClass().getSimpleName(), "An error occurred: [" + extractError(response) + "]");
                    callback.onError(appContext.getString(R.string.unexpected_error));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<T>> call, Throwable t) {
                AppLogger.error(getClass().getSimpleName(), "An error occurred.", t);
                callback.onError(appContext.getString(R.string.unexpected_error));
            }
        });
    }

    private ErrorResponse parseError(retrofit2.Response<List<T>> response) {
        try {
            // An empty body reads as null; a body that is not JSON throws.
            ErrorResponse error = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            if (error != null) {
                return error;
            }
        } catch (IOException | JsonParseException e) {
        }
        // Used when the error body is empty or unreadable, so extractError always gets a non-null
        // ErrorResponse.
        return new ErrorResponse(500, "Unexpected error", "Unexpected error", "00000");
    }

    private void fetchAndCache(final int refreshType, final ResponseCallback<List<T>> callback) {
        executeCall(fetchRemote(refreshType), new ResponseCallback<List<T>>() {

            @Override
            public void onResponse(List<T> response) {
                // The list is stored before the caller sees it, so a caller that loads again from
                // its callback hits the cache.
                saveToCache(refreshType, response);
                callback.onResponse(response);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }

            @Override
            public void onUnauthorized() {
                // Routes to this anonymous callback's own onError, which passes the message on as
                // an ordinary error.
                onError(appContext.getString(R.string.errorOccurred));
            }
        });
    }

    public void clearCache() {
        // Removes every key in this prefs file, the timestamp included, so the next isExpired
        // returns true; commit writes synchronously.
        prefs.edit().clear().commit();
        onCacheCleared();
    }

    protected void load(int refreshType, final ResponseCallback<List<T>> callback) {
        if (isExpired(refreshType)) {
            // Only the data key is removed and the timestamp is kept, so the getCached call below
            // returns null and a fetch follows.
            prefs.edit().remove(getKeyFor(refreshType)).commit();
            onCacheCleared();
        }
        // A cache hit calls back synchronously, while a fetch calls back later, so callers must
        // handle both timings.
        List<T> data = getCached(refreshType);
        if (data != null) {
            callback.onResponse(data);
        } else {
            fetchAndCache(refreshType, callback);
        }
    }

    protected boolean shouldRefreshOnStart() {
        return false;
    }

    void refreshThen(final Runnable runnable) {
        if (!isExpired(getRefreshType())) {
            // Fresh data is pushed to the hook before the follow-up runs; this happens
            // synchronously on the calling thread.
            onDataLoaded(getCached(getRefreshType()), getExpiryTime(getRefreshType()));
            runnable.run();
        } else {
            prefs.edit().remove(getKeyFor(getRefreshType())).commit();
            onCacheCleared();
            // The follow-up runs on success, error and unauthorized alike, so the caller proceeds
            // even when the fetch fails. On success, saveToCache has already called onDataLoaded.
            fetchAndCache(getRefreshType(), new ResponseCallback<List<T>>() {

                @Override
                public void onResponse(List<T> response) {
                    runnable.run();
                }

                @Override
                public void onError(String error) {
                    runnable.run();
                }

                @Override
                public void onUnauthorized() {
                    runnable.run();
                }
            });
        }
    }

    protected boolean isExpired(int refreshType) {
        String savedLastRefresh = prefs.getString(getLastRefreshKey(refreshType), "");
        // A missing timestamp, as after clearCache, always counts as expired.
        if (savedLastRefresh.isEmpty()) {
            return true;
        }
        long lastRefresh = Long.parseLong(savedLastRefresh);
        long now = new Date().getTime();
        // The test is strictly greater: with a duration of 1,000 and a last refresh at 5,000, a
        // check at 6,000 is still fresh and one at 6,001 is expired.
        return (now - lastRefresh) > getCacheDuration();
    }

    public void refreshIfNeeded() {
        // shouldRefreshOnStart returns false here, so this does nothing unless a subclass
        // overrides it.
        if (shouldRefreshOnStart()) {
            clearCache();
        }
    }

    void saveToCache(int refreshType, List<T> data) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = getKeyFor(refreshType);
        if (data == null || data.isEmpty()) {
            // A null or empty result removes the data key but still stamps the time. While that
            // stamp is fresh, load finds no data and fetches again.
            editor.remove(key);
        } else {
            Gson gson = new Gson();
            editor.putString(key, gson.toJson(data));
        }
        editor.putString(getLastRefreshKey(refreshType), String.valueOf(new Date().getTime()));
        editor.commit();
        // The hook gets the list as fetched, which may be null or empty, together with its expiry
        // time.
        onDataLoaded(data, getExpiryTime(refreshType));
    }
}
