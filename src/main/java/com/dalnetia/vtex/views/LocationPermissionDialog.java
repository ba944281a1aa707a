package com.dalnetia.vtex.views;

import android.content.Context;

import com.bighouseapps.vtex.walmart.R;

/**
 * Explains why the location permission is needed after it was denied. The context must implement
 * PermissionRationaleListener; confirming asks for the permission again.
 */
public class LocationPermissionDialog extends PermissionRationaleDialog {

    public LocationPermissionDialog(Context context) {
        // Same reject text and icon as GpsDisabledDialog; only title, description and confirm text
        // differ.
        super(context, R.string.location_permission_dialog_title, R.string.location_permission_dialog_description,
                R.string.location_permission_dialog_confirm, R.string.permission_dialog_reject, R.drawable.icn_stores_on);
    }

    @Override
    String getPermission() {
        // A plain key, not an Android permission name; it differs from the GPS dialog's "GPS".
        return "LOCATION";
    }
}
