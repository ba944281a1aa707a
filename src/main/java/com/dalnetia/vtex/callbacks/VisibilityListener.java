package com.dalnetia.vtex.callbacks;

/**
 * Told whether the location permission was granted or finally denied.
 */
public interface VisibilityListener {

    void onPermissionGranted();

    void onPermissionDenied();

}
