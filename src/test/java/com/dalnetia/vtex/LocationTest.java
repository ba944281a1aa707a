package com.dalnetia.vtex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.config.DevConfig;
import com.dalnetia.vtex.models.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location flow (shown with free shipping): Main asks for the location permission, reads the
 * phone's location and keeps the saved store when the location lies in its area; outside it Main
 * opens the store picker. The stores' areas are the polygons of stores.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends CatalogTestBase {

    /**
     * Both location permissions are granted or denied together. The denial below answers for both,
     * in this order.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Free shipping (and with it the location flow) is off in DevConfig. It is switched on the way
     * Main's saved state brings a config back: a saved config with the flag on, restored through
     * CustomApplication.restoreConfig.
     */
    @Before
    public void showFreeShipping() throws Exception {
        DevConfig saved = new DevConfig();
        // The flag is a field declared on AppConfig, so it is looked up there and opened by
        // reflection to set it on a DevConfig.
        java.lang.reflect.Field flag = AppConfig.class.getDeclaredField("showFreeShipping");
        flag.setAccessible(true);
        flag.set(saved, true);
        Bundle state = new Bundle();
        state.putParcelable("config", saved);
        CustomApplication.getInstance().restoreConfig(state);
    }

    /** The phone is at the given place, GPS on. */
    private static void placePhoneAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The provider must be enabled as well as have a last known location for the fix to be
        // read.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void locationInTheStoreAreaKeepsTheStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // This point lies inside the area of "Sucursal Centro", the saved store.
        placePhoneAt(-34.9055, -56.1913);
        saveStore();

        Main main = followTo(launch().get(), Main.class).get();
        waitFor("the home screen", () -> main.findViewById(R.id.deals) != null);
        // The picker is added under the tag SALES_CHANNEL, so its absence means the store was
        // kept.
        assertNull(main.getFragmentManager().findFragmentByTag("SALES_CHANNEL"));
        assertEquals("Sucursal Centro", Store.restore(context()).getName());
    }

    @Test
    public void locationOutsideEveryAreaOpensTheStorePicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // This point lies outside every store's area.
        placePhoneAt(-34.7, -55.9);
        saveStore();

        Main main = followTo(launch().get(), Main.class).get();
        waitFor("the store picker", () -> main.getFragmentManager().findFragmentByTag("SALES_CHANNEL") != null);
    }

    /** The phone is outside every area, so home (not the picker) shows that no location was read. */
    @Test
    public void deniedPermissionAsksNoLocationAndShowsHome() {
        // No permission is granted here, so Main has to ask for it.
        placePhoneAt(-34.7, -55.9);
        saveStore();

        Main main = followTo(launch().get(), Main.class).get();
        waitFor("the permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        // Main asks with request code 3, and the result is sent back with the same code.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        // The user taps "Deny" in the system dialog.
        main.onRequestPermissionsResult(3, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        waitFor("the home screen", () -> main.findViewById(R.id.deals) != null);
        // Without the permission no location is read, so home stays even though the phone is
        // outside every area.
        assertNull(main.getFragmentManager().findFragmentByTag("SALES_CHANNEL"));
    }
}
