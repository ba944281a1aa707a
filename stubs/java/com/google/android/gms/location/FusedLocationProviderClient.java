/*
 * Stand-in for Play services' fused location (the device's Play services app is not here),
 * answering from the device's LocationManager: the newest last known location of the GPS,
 * network and fused providers, or else a single update.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"
    };

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest location any provider last knew, or null when none has one. Fails without the
     * location permission.
     */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            source.setResult(lastKnownLocation());
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * The last known location, or else the next one the provider for the priority reports
     * (GPS for high accuracy, network otherwise). The token, when given, stops the wait.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            Location last = lastKnownLocation();
            if (last != null) {
                source.setResult(last);
                return source.getTask();
            }
            String provider = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            LocationListener listener = location -> source.trySetResult(location);
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            if (token != null) {
                token.onCanceledRequested(() -> {
                    locationManager.removeUpdates(listener);
                    source.trySetResult(null);
                });
            }
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private Location lastKnownLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
