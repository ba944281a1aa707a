package com.dalnetia.vtex.views;

import android.content.Context;

import com.bighouseapps.vtex.walmart.R;

/**
 * Asks the user to turn on the GPS. The context must implement PermissionRationaleListener;
 * confirming opens the location settings.
 */
public class GpsDisabledDialog extends PermissionRationaleDialog {

    public GpsDisabledDialog(Context context) {
        // Shares the reject text and the stores icon with LocationPermissionDialog.
        super(context, R.string.gps_disabled_dialog_title, R.string.gps_disabled_dialog_description,
                R.string.gps_disabled_dialog_confirm, R.string.permission_dialog_reject, R.drawable.icn_stores_on);
    }

    @Override
    String getPermission() {
        // An identifier for the listener, not an Android permission name.
        return "GPS";
    }
}
