/*
 * Base activity that runs a location lookup for its subclass. checkLocationState checks the
 * permissions first, then the GPS provider, then asks the fused location client for the last known
 * fix, and falls back to a fresh high-accuracy fix. Each result goes to the abstract callbacks or
 * to onPermissionGranted and onPermissionDenied, which the subclass supplies. The permission
 * request and the location settings screen both use request code 3, so both results come back into
 * the same checks. Rationale dialogs answer with the keys "GPS" or "LOCATION".
 */
package com.dalnetia.vtex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalnetia.vtex.callbacks.VisibilityListener;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.views.GpsDisabledDialog;
import com.dalnetia.vtex.views.LocationPermissionDialog;
import com.dalnetia.vtex.views.PermissionRationaleDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public abstract class BaseLocationActivity extends AppCompatActivity
        implements VisibilityListener, PermissionRationaleDialog.PermissionRationaleListener {
    /**
     * Outcome callbacks for the subclass: GPS state after the settings screen or a rejected
     * rationale, a failed lookup, the start of a lookup, and the received fix.
     */
    abstract void onGpsEnabled();
    abstract void onGpsDisabled();
    abstract void onLocationUnavailable();
    abstract void onLocationRequested();
    abstract void onLocationReceived(Location currentLocation);

    /**
     * Fine and coarse must both be granted; if either is missing, checkLocationState goes back to
     * the permission request.
     */
    public boolean hasLocationPermissions() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off instead of throwing.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 returns from the location settings screen opened in onRationaleConfirmed; the GPS
        // state is read again instead of being taken from resultCode.
        switch(requestCode) {
            case 3:
                if (isGpsEnabled()) {
                    onGpsEnabled();
                } else {
                    onGpsDisabled();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Only the first result, fine location, decides, and an empty array counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    // If a rationale should still be shown, the denied dialog opens. Otherwise
                    // onPermissionDenied ends the flow.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showPermissionDeniedDialog();
                    } else {
                        onPermissionDenied();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onLocationResult(Location location) {
        if(location != null) {
            BaseLocationActivity.this.onLocationReceived(location);
        } else {
            // getLastLocation() may return null, so fall back to getCurrentLocation()
            requestCurrentLocation();
        }
    }

    private void onLocationError(Exception e) {
        AppUtils.logDebug("Location could not be retrieved!! Reason:\n" + e);
        BaseLocationActivity.this.onLocationUnavailable();
    }

    @SuppressLint("MissingPermission")
    private void requestCurrentLocation() {
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        // No cancellation token is passed; on success the fix goes straight to the subclass, and
        // on failure it is logged and reported as unavailable.
        locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
                .addOnSuccessListener(location -> BaseLocationActivity.this.onLocationReceived(location))
                .addOnFailureListener(e -> {
                    AppUtils.logDebug("Current location could not be retrieved!! Reason:\n" + e);
                    BaseLocationActivity.this.onLocationUnavailable();
                });
    }

    /**
     * Lint is silenced because checkLocationState calls this only after hasLocationPermissions
     * returns true; onLocationRequested fires before the asynchronous lookup starts.
     */
    @SuppressLint("MissingPermission")
    private void requestLastLocation() {
        BaseLocationActivity.this.onLocationRequested();
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.getLastLocation()
                .addOnSuccessListener(location -> onLocationResult(location))
                .addOnFailureListener(e -> onLocationError(e));
    }

    private void showPermissionDeniedDialog() {
        // The explanatory dialog appears only when free shipping is shown.
        if(AppConfig.getDefaultConfig().isFreeShippingShown()) {
            LocationPermissionDialog dialog = new LocationPermissionDialog(this);
            dialog.show();
        }
    }

    protected void showGpsDisabledDialog() {
        GpsDisabledDialog dialog = new GpsDisabledDialog(this);
        dialog.show();
    }

    /**
     * The checks run in order and stop at the first gap; for example, with permissions granted but
     * GPS off, the GPS dialog shows and no lookup starts.
     */
    protected void checkLocationState() {
        if(!hasLocationPermissions()) {
            requestLocationPermissions();
        } else if(!isGpsEnabled()) {
            showGpsDisabledDialog();
        } else {
            requestLastLocation();
        }
    }

    protected void requestLocationPermissions() {
        // Asks for both permissions under code 3, the code that onRequestPermissionsResult
        // handles.
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                3
        );
    }

    @Override
    public void onRationaleConfirmed(String rationale){
        // "GPS" opens location settings under code 3 so that onActivityResult checks again, and
        // "LOCATION" asks for permissions again; any other key is ignored.
        switch(rationale) {
            case "GPS":
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 3);
                break;
            case "LOCATION":
                requestLocationPermissions();
                break;
        }
    }

    @Override
    public void onRationaleRejected(String rationale) {
        // A rejected "GPS" maps to onGpsDisabled and a rejected "LOCATION" to onPermissionDenied;
        // any other key does nothing.
        switch(rationale) {
            case "GPS":
                onGpsDisabled();
                break;
            case "LOCATION":
                onPermissionDenied();
                break;
        }
    }
}
