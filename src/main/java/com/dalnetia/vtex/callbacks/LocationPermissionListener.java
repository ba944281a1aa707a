package com.dalnetia.vtex.callbacks;

/**
 * Notified when something is shown or hidden.
 */
public interface LocationPermissionListener {

    void onPermissionGranted();

    void onPermissionDenied();

}
