package com.dalnetia.vtex;

import android.location.Location;

/**
 * Base of the main activity. It runs the location flow of BaseLocationActivity and hands its
 * outcome to the hooks below, and it answers the toolbar, the screens and the search overlay
 * through the activity's own methods.
 */
public abstract class BaseActivity extends BaseLocationActivity {

    // --- Location hooks ---
    /** A location fix arrived; it may be null when no fix is available. */
    abstract void onLocationUpdated(Location location);
    /** GPS was turned on from the settings screen, so the location can be fetched. */
    abstract void onGpsTurnedOn();
    /** The location lookup failed after it started; the content goes on without it. */
    abstract void onLocationFailed();
    /** The location lookup is starting. */
    abstract void onLocationLookupStarted();
    /** GPS stays off; the content goes on without location. */
    abstract void onGpsLeftOff();
    /** The location permission was granted. */
    public abstract void onLocationPermissionGranted();
    /** The location permission was denied; the content goes on without location. */
    public abstract void onLocationPermissionDenied();

    // --- Host actions ---
    public abstract void onShowProgress();
    public abstract void onHideProgress();
    public abstract void onCartUpdated();
    public abstract void popBackStackSafely();
    public abstract void onScanOpen();
    public abstract void onCartSyncClosed();
    public abstract void onToolbarScan();
    public abstract void onResetToolbar();
    public abstract void onFragmentStarted(String tag);
    public abstract void hideKeyboard();

    /**
     * This only reports whether the permission is held; it never asks for it.
     */
    public boolean checkLocationPermission() {
        return hasLocationPermissions();
    }

    public void requestLocationPermission() {
        requestLocationPermissions();
    }

    /**
     * Runs the whole flow: permission, then GPS, then the location itself.
     */
    public void fetchLocation() {
        // The outcome does not come back from here. It arrives later through one of the overrides
        // below.
        checkLocationState();
    }

    /**
     * Each override below only passes a BaseLocationActivity event to its hook. Subclasses
     * implement the hooks and leave these overrides alone.
     */
    @Override
    void onGpsEnabled() {
        onGpsTurnedOn();
    }

    @Override
    void onGpsDisabled() {
        onGpsLeftOff();
    }

    @Override
    void onLocationUnavailable() {
        onLocationFailed();
    }

    @Override
    void onLocationRequested() {
        onLocationLookupStarted();
    }

    @Override
    void onLocationReceived(Location currentLocation) {
        onLocationUpdated(currentLocation);
    }

    @Override
    public void onPermissionGranted() {
        onLocationPermissionGranted();
    }

    @Override
    public void onPermissionDenied() {
        onLocationPermissionDenied();
    }

    // --- ShoppingActions: a screen starts or ends a load, or changed the cart ---
    public void onLoadStarted() {
        // Each load start and finish maps one-to-one onto showing and hiding the progress.
        onShowProgress();
    }

    public void onLoadFinished() {
        onHideProgress();
    }

    public void onCartChanged() {
        onCartUpdated();
    }

    /** A screen was shown, named by its fragment tag. */
    public void onScreenShown(String page) {
        onFragmentStarted(page);
    }

    /** Leaves the current screen for the one under it. */
    public void onGoBack() {
        popBackStackSafely();
    }

    /** Closes any open toolbar menu; the sign-in screen asks for it when it shows. */
    public void onHideToolbarMenu() {
        // This ends in the same hook as onScrollDown, so both paths close the menu the same way.
        onToolbarScan();
    }

    /**
     * The sign-in screen offers Google sign-in. The activity shows the same toolbar and menu
     * either way, so nothing changes here.
     */
    public void onGoogleSignInEnabled() {
    }

    // --- StateListener: the toolbar's scanner and minicart icons ---
    public void onScannerClicked() {
        onScanOpen();
    }

    public void onMinicartClicked() {
        onCartSyncClosed();
    }

    // --- Finishable: the search overlay or a selector is done with the keyboard ---
    public void onDone() {
        hideKeyboard();
    }

    // --- BackHandlerInterface ---
    public void onBackPressed2() {
        // Going back only resets the toolbar here. Leaving the screen goes through onGoBack.
        onResetToolbar();
    }

    /** The product page scrolled down: any open toolbar menu closes. */
    public void onScrollDown() {
        onToolbarScan();
    }
}
