/*
 * Reads the app-availability status from a remote JSON file, built on CachedListRepository, and
 * always reports exactly one status to the caller. getStatus takes the first entry of the fetched
 * list. An empty or null list, an error or an unauthorized reply all yield
 * AppAvailabilityStatus.getDefaultStatus() instead. The data hooks are empty, so nothing outside
 * this class is updated when data loads or is cleared.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.models.AppAvailabilityStatus;

import java.util.List;

public class AppAvailabilityCache extends CachedListRepository<AppAvailabilityStatus> {

    @SuppressLint("StaticFieldLeak")
    private static AppAvailabilityCache instance;

    private AppAvailabilityCache(Context context) {
        super(context);
    }

    public static AppAvailabilityCache getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the static instance does not hold on to an
            // activity.
            instance = new AppAvailabilityCache(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    void onCacheCleared() {
    }

    @Override
    int getRefreshType() {
        return 0;
    }

    @Override
    retrofit2.Call<List<AppAvailabilityStatus>> fetchRemote(int refreshType) {
        return ServiceFactory.getAppAvailabilityService().getAppAvailability();
    }

    @Override
    long getCacheDuration() {
        // With a duration of 0, isExpired treats any stored refresh that is even one millisecond
        // old as expired, because now - lastRefresh must only exceed 0.
        return 0;
    }

    @Override
    Class<AppAvailabilityStatus[]> getArrayType() {
        return AppAvailabilityStatus[].class;
    }

    @Override
    String getKeyFor(int refreshType) {
        return null;
    }

    @Override
    String getPrefsName() {
        return null;
    }

    @Override
    String getLastRefreshKey(int refreshType) {
        return null;
    }

    @Override
    void onDataLoaded(List<AppAvailabilityStatus> data, long lastRefresh) {
    }

    public void getStatus(ResponseCallback<AppAvailabilityStatus> callback) {
        load(getRefreshType(), new ResponseCallback<List<AppAvailabilityStatus>>() {

            @Override
            public void onResponse(List<AppAvailabilityStatus> response) {
                // Only the first entry of the list is used; null or empty falls back to the
                // default status.
                callback.onResponse(response == null || response.isEmpty() ?
                        AppAvailabilityStatus.getDefaultStatus() : response.get(0));
            }

            @Override
            public void onError(String error) {
                // An error never reaches the caller as an error; it becomes the default status,
                // just like an unauthorized reply below.
                callback.onResponse(AppAvailabilityStatus.getDefaultStatus());
            }

            @Override
            public void onUnauthorized() {
                callback.onResponse(AppAvailabilityStatus.getDefaultStatus());
            }
        });
    }
}
