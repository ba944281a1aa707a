/*
 * Hosts the app's main screen: each content screen shown here is a fragment swapped into
 * R.id.fragmentContent, while the search, sales-channel, only-channel and minicart overlays sit
 * above it, and the class answers callbacks from fragments, the toolbar, the search overlay and
 * navigation. Start-up runs onCreate, then initViews, then the landing flow (a location lookup or
 * showDefaultScreen), and showDefaultScreen passes through checkAppAvailability before home is
 * shown or the blocked screen takes over. Navigation runs replaceFragment or pushFragment, then
 * replaceFragmentOnUi, then showFragment, which adds each transaction to the back stack and blocks
 * back presses for 510 ms. Cart state is shared through the Cart singleton and the
 * MinicartFragment at R.id.minicartFragment. Results from started activities, scans and permission
 * requests are routed by request code.
 */
package com.dalnetia.vtex;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.activities.CartSyncSummaryActivity;
import com.dalnetia.vtex.activities.Checkout;
import com.dalnetia.vtex.activities.UserListsActivity;
import com.dalnetia.vtex.analytics.AnalyticsListener;
import com.dalnetia.vtex.callbacks.ErrorResultCallback;
import com.dalnetia.vtex.callbacks.MessageListener;
import com.dalnetia.vtex.callbacks.NavigationListener;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.callbacks.StateListener;
import com.dalnetia.vtex.callbacks.StoreListener;
import com.dalnetia.vtex.callbacks.SubmitListener;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.data.AppAvailabilityCache;
import com.dalnetia.vtex.data.CollectionsCache;
import com.dalnetia.vtex.deeplink.CustomDeepLink;
import com.dalnetia.vtex.deeplink.DeepLinkRouter;
import com.dalnetia.vtex.firebase.CustomFirebaseInstanceIDService;
import com.dalnetia.vtex.fragments.ActivityResultFragment;
import com.dalnetia.vtex.fragments.AppBlockedFragment;
import com.dalnetia.vtex.fragments.BackHandledFragment;
import com.dalnetia.vtex.fragments.BaseSearchFragment;
import com.dalnetia.vtex.fragments.CartSyncFragment;
import com.dalnetia.vtex.fragments.CouponsFragment;
import com.dalnetia.vtex.fragments.DefaultWebViewFragment;
import com.dalnetia.vtex.fragments.FavouritesFragment;
import com.dalnetia.vtex.fragments.HomeFragment;
import com.dalnetia.vtex.fragments.MinicartFragment;
import com.dalnetia.vtex.fragments.OnlyChannelFragment;
import com.dalnetia.vtex.fragments.OrderPageFragment;
import com.dalnetia.vtex.fragments.OrdersFragment;
import com.dalnetia.vtex.fragments.PlaceholderFragment;
import com.dalnetia.vtex.fragments.ProductDetailFragment;
import com.dalnetia.vtex.fragments.ProductPageFragment;
import com.dalnetia.vtex.fragments.ResourceArgFragment;
import com.dalnetia.vtex.fragments.SalesChannelsSelector;
import com.dalnetia.vtex.fragments.ShoppingListProductsFragment;
import com.dalnetia.vtex.fragments.SignInFragment;
import com.dalnetia.vtex.fragments.VtexSignInFragment;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.helpers.EmptyViewBinder;
import com.dalnetia.vtex.helpers.UpdateChecker;
import com.dalnetia.vtex.helpers.ViewBinder;
import com.dalnetia.vtex.models.AppAvailabilityStatus;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.models.Store;
import com.dalnetia.vtex.models.User;
import com.dalnetia.vtex.views.CustomNavigationView;
import com.dalnetia.vtex.views.CustomToolbar;
import com.dalnetia.vtex.views.FavoriteCartelMessage;
import com.dalnetia.vtex.views.SearchOverlay;
import com.dalnetia.vtex.views.ShoppingCartelMessage;
import com.dalnetia.vtex.views.UpdateDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Actividad principal de la app.
 *
 * Los fragments (vistas principales) se intercambian dentro de R.id.fragmentContent.
 * El minicarrito se muestra a través de un RelativeLayout que está mostrándose sobre todo. De esta
 * forma, el minicarrito aparece sobre las vistas de los fragments cuando se abre.
 *
 * @see CustomNavigationView
 * @see ShoppingActions
 */
public class Main extends BaseActivity implements ShoppingActions, StoreListener, BackHandledFragment.BackHandlerInterface,
        NavigationListener, StateListener, MessageListener {
    /**
     * Request codes let onActivityResult tell results apart; the two public ones are reachable
     * from outside this class, the private ones are only started from here.
     */
    public static final Integer CREATE_LIST_REQUEST = 327;
    private static final Integer CHECKOUT_REQUEST = 325;
    private static final Integer CART_SYNC_REQUEST = 123;
    public static final Integer ADD_TO_LIST_REQUEST = 328;
    /**
     * Tag the home fragment is committed under; onFragmentStarted compares incoming tags with it
     * to choose between the home path and showing the back arrow.
     */
    private static final String HOME_FRAG = "HOME";

    /**
     * Overlay views looked up in initViews; salesChannelLayout is only looked up when store
     * selection is enabled and otherwise stays null, which is why onBackPressed checks it for
     * null.
     */
    private SearchOverlay searchOverlay;
    private RelativeLayout progressLayout;
    private RelativeLayout salesChannelLayout;
    private RelativeLayout onlyChannelLayout;
    private RelativeLayout minicartLayout;

    private CustomNavigationView navigationView;
    private DrawerLayout drawerLayout;
    private CustomToolbar toolbar;

    private ShoppingCartelMessage shoppingCartelMessage;
    private FavoriteCartelMessage favoriteCartelMessage;

    /** Tracker para Google Analytics */
    private Tracker tracker;

    private AppBarLayout appBarLayout;
    /**
     * Set only by setSelectedFragment and null until a fragment reports itself; onOpenSignIn,
     * onCartSyncClosed and onBackPressed read its tag to decide what to do.
     */
    private BackHandledFragment currentFragment;

    /**
     * Receives the views passed to addScrollListener; onCreate builds it as an EmptyViewBinder
     * around the toolbar.
     */
    private ViewBinder scrollListenerHelper;

    private AnalyticsListener analytics;
    
    /**
     * Last fix from the location callbacks; onLocationPermissionGranted runs a full fetchLocation
     * while it is null and only asks for the last known location once it is set.
     */
    private Location lastLocation;
    /**
     * Tag of the screen that asked for sign-in; onSignInCompleted shows the default screen only
     * when it is null, so synchronizeCart, which passes null, falls back to the default screen
     * after login.
     */
    private String pendingSignInTag = null;

    /**
     * Cleared by showFragment when a transaction starts and set again 510 ms later, or at once if
     * the commit throws; onBackPressed ignores presses while it is false.
     */
    private boolean backNavigationEnabled = true;

    // *********** Implemented Methods ****************

    @Override
    public void onSignInCompleted(boolean vtex) {
        // Pops the sign-in screen; after a VTEX login a second pop also removes the
        // VtexSignInFragment that onOpenVtexSignIn pushes. Then the login method is recorded, the
        // default screen shown if no screen is waiting, the current fragment notified, the device
        // registered, and the drawer email and push tag set.
        getFragmentManager().popBackStack();

        analytics.onLogin(vtex ? AnalyticsListener.AuthMethod.VTEX : AnalyticsListener.AuthMethod.GOOGLE);
        if (vtex) {
            getFragmentManager().popBackStack();
        }

        if (pendingSignInTag == null) {
            showDefaultScreen();
        }

        // The cast lets a null lookup through when the container is empty, and the resulting
        // NullPointerException from onSelected is swallowed.
        try {
            ((BackHandledFragment) getFragmentManager().findFragmentById(
                    R.id.fragmentContent)).onSelected();
        } catch (NullPointerException ignored) {}

        User user = User.getInstance(this);

        // Registration failures are ignored and a reply body is only written to the debug log.
        CatalogApi.registerDevice(this, new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
            }

            @Override
            public void onResponse(Call httpCall, Response response)
                    throws IOException {
                AppUtils.logDebug(response.body().string());
            }
        });
        navigationView.setUserEmail(user.getEmail());
        setPushTag(user.getEmail());
    }

    /**
     * Both branches show the favourite cartel with text chosen by success; a FavouritesFragment
     * still held under FAVOURITES is reloaded so its list reflects the change.
     */
    @Override
    public void onFavouriteChanged(boolean success) {
        if(success) {
            favoriteCartelMessage.setText(true);
            favoriteCartelMessage.show();
        } else {
            favoriteCartelMessage.setText(false);
            favoriteCartelMessage.show();
        }

        FavouritesFragment fs = (FavouritesFragment)getFragmentManager().findFragmentByTag("FAVOURITES");
        if (fs != null) {
            fs.reloadData();
        }

    }

    /**
     * Pairs with onSaveInstanceState, which writes the application config into the same bundle, so
     * the config is back in place after the activity is rebuilt.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        CustomApplication.getInstance().restoreConfig(bundle);
    }

    /**
     * Builds the target by reflection through its no-argument constructor; any failure, including
     * a class that is not a Fragment, is swallowed and nothing changes. A visible minicart first
     * gets showMinicart, the call onBackPressed also makes for an open minicart, and the drawer
     * selection is kept.
     */
    @Override
    public void onNavigate(String tag, Class fragment) {
        hideProgress();

        if (fragment != null) {
            try {
                Fragment f = (Fragment) fragment.newInstance();

                if (minicartLayout.getVisibility() == View.VISIBLE) {
                    getMiniCart().showMinicart();
                }

                replaceFragment(f, tag, false);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onHideProgress() {
        hideProgress();
    }

    @Override
    public void onRefreshScreen() {
        refreshCurrentFragment();
    }

    /**
     * Passes the view to scrollListenerHelper, which onCreate sets after initViews and onNewIntent
     * have run.
     */
    @Override
    public void addScrollListener(View view) {
        scrollListenerHelper.bind(view);
    }

    /**
     * The list is set on the fragment before the commit is posted; it is stacked under
     * PRODUCTS_LIST and the drawer selection is kept.
     */
    @Override
    public void onListSelected(ShoppingList list) {
        ShoppingListProductsFragment fragment = new ShoppingListProductsFragment();
        fragment.setShoppingList(list);
        replaceFragment(fragment, "PRODUCTS_LIST", false);
    }

    /**
     * Forwards the values as searchType, query and title with no category; handleDeepLink uses it
     * for collections with type 4.
     */
    @Override
    public void onOpenSearchResults(String term, String name, int type) {
        openSearch(type, term, name, null);
    }

    /**
     * Sends a Google Analytics event with category BannerApp, action Click and the banner label.
     */
    @Override
    public void onBannerClicked(String label) {
        AppUtils.logDebug(label);
        tracker.send(new HitBuilders.EventBuilder()
                .setAction("Click")
                .setCategory("BannerApp")
                .setLabel(label)
                .build());
    }

    @Override
    public void onSearchSubmitted(String term) {
        openSearchQuery(term);
    }

    /**
     * Only closes the toolbar menu; the scanner itself starts through onScanOpen or startScanner.
     */
    @Override
    public void onToolbarScan() {
        toolbar.hideMenu();
    }

    @Override
    public void onCategorySelected(Category category, Integer categoryId) {
        openCategoryOrSearch(category, categoryId, null);
    }

    @Override
    public void onSearch(String term) {
        openSearchQuery(term);
    }

    @Override
    public void onShowSearch() {
        onOpenSearchOverlay();
    }

    /**
     * Hidden by onFragmentStarted, onNavigate and the location callbacks, and shown through
     * onShowProgress when a location lookup starts.
     */
    public void hideProgress() { progressLayout.setVisibility(View.GONE); }
    public void showProgress() { progressLayout.setVisibility(View.VISIBLE); }

    /**
     * Does nothing unless free shipping is shown. Without permission it asks again; with it, a
     * full lookup runs while no location is known, else the fused client's last location is
     * fetched, so getLastLocation is only reached after checkLocationPermission passes.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onLocationPermissionGranted() {
        if (!AppConfig.getInstance().isFreeShippingShown()) {
            return;
        }

        if (!checkLocationPermission()) {
            requestLocationPermission();
            return;
        } else {
            if (lastLocation == null) {
                fetchLocation();
            } else {
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
                locationClient.getLastLocation().addOnSuccessListener(this::onLastLocationReceived)
                        .addOnFailureListener(e -> AppUtils.logDebug("Location could not be retrieved after permissions were granted!! Reason:\n" + e));
            }
        }
    }

    /**
     * The fix is stored first, then a SalesChannelsSelector in the content area reloads its
     * channels; any other screen is left alone.
     */
    private void onLastLocationReceived(Location location) {
        lastLocation = location;

        Fragment f = getFragmentManager().findFragmentById(R.id.fragmentContent);
        if (f instanceof SalesChannelsSelector) {
            ((SalesChannelsSelector) f).reloadChannels();
        }
    }

    /**
     * A known fix outside the store area opens the store picker via changeStore(null); a null fix
     * or one inside the area shows the default screen only when the back stack is empty, so a
     * screen already reached is not replaced.
     */
    @Override
    void onLocationUpdated(Location location) {
        lastLocation = location;
        onHideProgress();

        if (location != null && !Store.isLocationInStoreArea(location)) {
            changeStore(null);
        } else {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                showDefaultScreen();
            }
        }
    }

    /**
     * Restarts the lookup only when free shipping is shown, the same guard showLandingScreen uses.
     */
    @Override
    void onGpsTurnedOn() {
        if (AppConfig.getInstance().isFreeShippingShown()) {
            fetchLocation();
        }
    }

    /**
     * Like onGpsLeftOff and onLocationPermissionDenied, falls back to the default screen only when
     * nothing has been pushed yet, so the landing flow still ends on a screen.
     */
    @Override
    void onLocationFailed() {
        onHideProgress();

        if (getFragmentManager().getBackStackEntryCount() == 0) {
            showDefaultScreen();
        }
    }

    @Override
    void onLocationLookupStarted() {
        onShowProgress();
    }

    @Override
    void onGpsLeftOff() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            showDefaultScreen();
        }
    }

    @Override
    public void onLocationPermissionDenied() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            showDefaultScreen();
        }
    }

    @Override
    public void onShowProgress() { showProgress(); }

    /**
     * Only a PlaceholderFragment with back-stack entries is kept, and a visible minicart is
     * toggled for it; any other case, including an empty container, queues showHomeOnUi. Either
     * way checkAppAvailability may show the blocked screen instead. Example: placeholder with two
     * entries gives keepCurrent true and only the block check runs.
     */
    public void showDefaultScreen() {
        boolean keepCurrent = false;
        BackHandledFragment fragment = (BackHandledFragment) getFragmentManager().findFragmentById(R.id.fragmentContent);
        if (fragment instanceof PlaceholderFragment) {
            if (minicartLayout.getVisibility() == View.VISIBLE) {
                getMiniCart().toggleMinicart(true);
            }

            if (getFragmentManager().getBackStackEntryCount() > 0) {
                keepCurrent = true;
            }
        }

        checkAppAvailability(keepCurrent ? null : this::showHomeOnUi);
    }

    /**
     * Runs AppUtils animation type 10 on the app bar over 300 ms; onShowAppBar is the counterpart
     * with type 9.
     */
    @Override
    public void onHideAppBar() {
        Animation animation = AppUtils.createAnimation(10, appBarLayout, 300);
        appBarLayout.startAnimation(animation);
    }

    /**
     * The title becomes the query argument and the url the title argument of a type 2 search.
     */
    @Override
    public void onOpenUrl(String title, String url) {
        openSearch(2, title, url, null);
    }

    /**
     * A null runnable means a full refresh: minicart reload, toolbar refresh, then Cart.refresh,
     * whose result reloads the minicart again on the UI thread. A non-null runnable skips the
     * refresh and goes to MinicartFragment.updateCartWith on the UI thread.
     */
    @Override
    public void onRunAfterCartUpdate(Runnable afterUpdateCallback) {
        if (afterUpdateCallback == null) {
            onCartUpdated();
            refreshCartData();
        } else {
            runOnMiniCart(afterUpdateCallback);
        }
    }

    @Override
    public void onCartUpdated() {
        getMiniCart().reloadCart();
        toolbar.refresh();
    }

    @Override
    public void onClose() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Signed-in users go to the lists activity with the text as SKU; others get the sign-in screen
     * with name as the pending tag.
     */
    @Override
    public void onAddToList(String text, String name) {
        if (User.isLogged(this)) {
            UserListsActivity.startWithSku(this, text);
        } else {
            onOpenSignIn(name);
        }
    }

    /**
     * Pops synchronously only when the cart sync screen is the tracked current one, so no other
     * screen is removed, then calls showMinicart.
     */
    @Override
    public void onCartSyncClosed() {
        if (currentFragment != null && "CART_SYNC".equals(currentFragment.getTag())) {
            getFragmentManager().popBackStackImmediate();
        }

        getMiniCart().showMinicart();
    }

    /**
     * With isShowDiscount on, checkout only proceeds when checkForUpdate finds no update;
     * otherwise its dialog is shown instead. openCheckout then runs only if the availability check
     * reports the app as not blocked; a failed status lookup runs nothing.
     */
    @Override
    public void onOpenCheckout() {
        if (AppConfig.getInstance().isShowDiscount() ? !checkForUpdate(true) : true) {
            checkAppAvailability(this::openCheckout);
        }
    }

    /**
     * Product links use tag pl, onOpenProduct uses pi and scans use pe, each passed as the first
     * argument of ProductPageFragment.newInstance.
     */
    @Override
    public void onOpenLink(String text) {
        openProductLink("pl", text);
    }

    @Override
    public void onInit() {
        showDefaultScreen();
    }

    /**
     * Only with isAddressShown, the mode in which the blocked screen can appear: clears the stack,
     * reruns the default-screen check and restores the navigation main view and app bar that
     * showBlockedScreen hid.
     */
    @Override
    public void onNavigateBack() {
        if (AppConfig.getInstance().isAddressShown()) {
            popAllBackStack();
            showDefaultScreen();
            navigationView.showMainView();
            onShowAppBar();
        }
    }

    /**
     * The push is skipped when sign-in is already current so it is never stacked twice; with no
     * current fragment it always happens. The tag is kept for onSignInCompleted.
     */
    @Override
    public void onOpenSignIn(String tag) {
        if (currentFragment == null || !currentFragment.getTag().equals("SIGN_IN")) {
            pendingSignInTag = tag;
            pushFragment(SignInFragment.newInstance(false), "SIGN_IN");
        }
    }

    @Override
    public void onReloadCart() {
        onRunAfterCartUpdate(null);
    }

    @Override
    public void onOpenCancelOrder() {
        replaceFragment(DefaultWebViewFragment.newInstance(), "CANCEL_ORDERS", false);
    }

    @Override
    public void onOpenCreateList() {
        UserListsActivity.start(this);
    }

    @Override
    public void onScanOpen() {
        launchScanner();
    }

    /**
     * Using the current screen's tag as pending tag keeps onSignInCompleted from jumping to the
     * default screen after login.
     */
    @Override
    public void onSignInClicked() {
        onOpenSignIn(currentFragment.getTag());
    }

    /**
     * popBackStack can throw, for example once the state has been saved; any exception is ignored
     * and the stack is left as it is.
     */
    @Override
    public void popBackStackSafely() {
        try {
            getFragmentManager().popBackStack();
        } catch (Exception ignored) {}
    }

    @Override
    public void onOpenVtexSignIn() {
        // Marks a sign-in as pending so that onSignInCompleted does not jump to the default screen
        // after the VTEX login finishes.
        pendingSignInTag = "SIGN_IN";
        pushFragment(VtexSignInFragment.newInstance(), "VTEX_SIGN_IN");
    }

    /**
     * Sending a null email clears the push tag after sign-out.
     */
    @Override
    public void onSignOutClicked() {
        signOut();
        setPushTag(null);
    }

    @Override
    public void onShowAppBar() {
        Animation animation = AppUtils.createAnimation(9, appBarLayout, 300);
        appBarLayout.startAnimation(animation);
    }

    @Override
    public void onOpenSearchOverlay() {
        searchOverlay.showSearch();
    }

    @Override
    public void onResetToolbar() {
        toolbar.onResetSearch();
    }

    @Override
    public void onOpenProduct(String productId) {
        openProductLink("pi", productId);
    }

    /**
     * A visible minicart gets toggleMinicart(true) when a navigation item is picked, the same call
     * showDefaultScreen makes before changing screens.
     */
    @Override
    public void onDrawerItemClicked() {
        if (minicartLayout.getVisibility() == View.VISIBLE) {
            getMiniCart().toggleMinicart(true);
        }
    }
    
    /**
     * Fragments call this to become currentFragment; nothing else in this class writes that field.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        this.currentFragment = backHandledFragment;
    }
    
    /**
     * Hides progress, toggles the minicart and shows the back arrow for every tag except HOME; the
     * navigation item for the tag is selected on both paths.
     */
    @Override
    public void onFragmentStarted(String tag) {
        AppUtils.logDebug("Fragment Started: " + tag);
        hideProgress();
        getMiniCart().toggleMinicart(true);
        if (HOME_FRAG.equals(tag)) {
            navigationView.selectItem(tag);
        } else {
            toolbar.showBack();
        }

        navigationView.selectItem(tag);
    }

    /**
     * Posted to the UI thread so it can be called from any thread. User data is optionally wiped,
     * the drawer switched to logged out and the session ended; a screen requiring login is
     * replaced by clearing the stack and showing the default screen.
     */
    @Override
    public void signOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.getInstance().isClearUserDataOnSignOut()) {
                    Main.this.clearUserData();
                }

                Main.this.navigationView.showLoggedOutState();
                User.logout(Main.this);

                BackHandledFragment fragment = (BackHandledFragment) Main.this.getFragmentManager()
                        .findFragmentById(R.id.fragmentContent);
                if (fragment != null && fragment.requiresLogin()) {
                    Main.this.popAllBackStack();
                    Main.this.showDefaultScreen();
                }
            }
        });
    }

    private void initEmpty() { }

    /**
     * With isAddressShown the status comes from AppAvailabilityCache and is handled on the UI
     * thread: blocked shows the blocked screen, otherwise the callback runs; errors and
     * unauthorized replies run nothing. Without it the callback runs at once on the caller's
     * thread, which is why showHomeOnUi posts itself.
     */
    private void checkAppAvailability(Runnable callback) {
        if (AppConfig.getInstance().isAddressShown()) {
            AppAvailabilityCache.getInstance(this).getStatus(new ResponseCallback<AppAvailabilityStatus>() {
                private void handleStatus(AppAvailabilityStatus status, Runnable callback) {
                    if (status.isBlocked()) {
                        showBlockedScreen(status);
                    } else if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onResponse(AppAvailabilityStatus status) {
                    runOnUiThread(() -> handleStatus(status, callback));
                }

                @Override
                public void onError(String error) {}

                @Override
                public void onUnauthorized() { }
            });
        } else if (callback != null) {
            callback.run();
        }
    }

    public void replaceFragment(Fragment fragment, String tag, boolean clearMenuSelection) {
        replaceFragmentOnUi(fragment, tag, clearMenuSelection, null);
    }

    /**
     * runOnUiThread runs at once on the UI thread and posts otherwise, so background callers can
     * use this. commit only schedules the transaction, so the callback runs before the new
     * fragment is attached.
     */
    public void replaceFragmentOnUi(Fragment fragment, String tag, boolean clearMenuSelection, Runnable callback) {
        runOnUiThread(() -> showFragment(fragment, tag, clearMenuSelection, callback));
    }

    private void showHomeOnUi() {
        runOnUiThread(() -> showHome());
    }

    /**
     * Hides the keyboard of the focused view, if any, then moves focus to the clearFocus view so
     * no input field keeps it.
     */
    @Override
    public void hideKeyboard() {
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        findViewById(R.id.clearFocus).requestFocus();
    }

    /**
     * The search overlay only has its search cleared. Any other overlay first lets the
     * sales-channel fragment handle a back press, ignoring its answer, then is hidden along with
     * the keyboard.
     */
    public void closeOverlay(View view) {
        if (view.getId() == searchOverlay.getId()) {
            searchOverlay.clearSearch();
        } else {
            BackHandledFragment fragment = (BackHandledFragment) getFragmentManager().findFragmentById(R.id.salesChannelFragment);
            if (fragment != null) {
                fragment.handlesBackPress();
            }

            AppUtils.hideView(view);
            hideKeyboard();
        }
    }

    /**
     * In overlay mode the fragment inside the overlay reloads before the overlay is shown;
     * otherwise SalesChannelsSelector is pushed onto the stack. The drawer closes in both cases.
     */
    public void changeStore(View view) {
        if (AppConfig.getInstance().isSalesChannelOverlayUsed()) {
            BackHandledFragment fragment = (BackHandledFragment) getFragmentManager().findFragmentById(R.id.salesChannelFragment);
            if (fragment != null) {
                fragment.reloadData();
            }

            AppUtils.showView(salesChannelLayout);
        } else {
            pushFragment(new SalesChannelsSelector(), "SALES_CHANNEL");
        }

        onClose();
    }

    /**
     * Applies the given store, or with null the saved one, to cart, toolbar, drawer and
     * only-channel banner; nothing happens with selection off or no saved store. Only a passed-in
     * store is saved. In express-only mode a closed express shop saves express checkout and
     * resetStore rebuilds the activity.
     */
    public void setupOnlyChannel(Store store) {
        if (!AppConfig.getInstance().isStoreSelectionEnabled()) {
            return;
        }

        boolean newStore = store != null;
        if (store == null) {
            store = Store.restore(this);
            if (store == null) {
                return;
            }
        }

        Cart.getInstance().setStore(store);
        toolbar.updateStore(store);
        navigationView.setStoreName(store.getName());

        OnlyChannelFragment fragment = (OnlyChannelFragment) getFragmentManager().findFragmentById(R.id.onlyChannelFragment);
        // This assumes R.id.onlyChannelFragment is present in the layout whenever
        // isStoreSelectionEnabled is true.
        fragment.setStoreName(store.name);

        if (AppConfig.getInstance().isSalesChannelOverlayUsed()) {
            closeOverlay(salesChannelLayout);
        }

        if (newStore) {
            Store.save(store, this);
        }

        if (AppConfig.getInstance().isExpressOnly() && !store.isExpressStoreOpen()) {
            AppConfig.getInstance().saveExpressCheckout();
            resetStore();
        }
    }

    /**
     * Same as replaceFragment except the drawer selection is cleared; both add to the back stack.
     */
    public void pushFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag, true);
    }

    public void openProductLink(String fragmentTag, String value) {
        openProductPage(fragmentTag, value, null);
    }

    /**
     * The result returns as CART_SYNC_REQUEST and only RESULT_OK leads to the cart sync screen.
     */
    public void openCartSync() {
        startActivityForResult(new Intent(this, CartSyncSummaryActivity.class),
                CART_SYNC_REQUEST);
    }

    /**
     * The item is selected first and pushFragment then clears the selection when its commit runs.
     */
    public void goToCategories(View view) {
        navigationView.selectItem("CATEGORIES");
        pushFragment(new ResourceArgFragment(), "CATEGORIES");
    }

    /**
     * Unlike goToCategories, passes false so the COUPONS item selected just before stays selected.
     */
    public void goToCoupons(View view) {
        navigationView.selectItem("COUPONS");
        replaceFragment(new CouponsFragment(), "COUPONS", false);
    }

    public void openCategory(Integer categoryId) {
        pushFragment(ResourceArgFragment.newInstance(categoryId), "CATEGORIES");
    }

    /**
     * A categoryId wins and opens the categories screen, ignoring category and term. Otherwise the
     * search type is 1 with a category and 3 without, and the title is the all-categories string
     * only when category is null. Example: (null, null, milk) gives openSearch(3, milk, that
     * string, null).
     */
    public void openCategoryOrSearch(Category category, Integer categoryId, String term) {
        String name = category == null ? getResources().getString(R.string.allCategories) : null;
        if (categoryId != null) {
            openCategory(categoryId);
        } else {
            openSearch((category != null) ? 1 : 3, term, name, category);
        }
    }

    /**
     * Clears the search overlay first; onSearch and onSearchSubmitted both end here with a type 5
     * search.
     */
    public void openSearchQuery(String query) {
        searchOverlay.clearSearch();
        openSearch(5, query, null, null);
    }

    public void openSearch(int searchType, String query, String title, Category category) {
        pushFragment(BaseSearchFragment.newInstance(searchType, query, title, category), "SEARCH");
    }

    public void openProductPage(String tag, String text, String skuId) {
        ProductPageFragment fragment = ProductPageFragment.newInstance(tag, text);
        if (skuId != null) {
            fragment.setSelectedSkuId(skuId);
        }

        pushFragment(fragment, "PRODUCT");
    }

    /**
     * Guests get sign-in with a null pending tag, so after login the default screen is shown
     * rather than the sync.
     */
    public void synchronizeCart(View view) {
        if (User.isLogged(this)) {
            openCartSync();
        } else {
            onOpenSignIn(null);
        }
    }

    /**
     * Chequea si hay una actualización de la app y muestra una alerta si la hay.
     */
    public boolean checkForUpdate(boolean finishIfCancelled) {
        // Returns whether an update is available and, if so, shows a dialog that tapping outside
        // cannot dismiss. Accept opens the store listing unless the configured store type equals a
        // fixed value, falling back to the web listing when no app handles the market link. With
        // finishIfCancelled, cancel also finishes the activity.
        UpdateChecker updateChecker = new UpdateChecker();
        boolean updateAvailable = updateChecker.isUpdateAvailable();

        if (updateAvailable) {
            UpdateDialog dialog = new UpdateDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setAcceptButton(R.string.update_accept, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String storeType = AppConfig.getInstance().getStoreType();
                    if (!"walmartProd".equals(storeType)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.shopapp")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.shopapp")));
                        }
                    }

                    dialog.dismiss();
                }
            });

            if (finishIfCancelled) {
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            dialog.show();
        }

        return updateAvailable;
    }

    public void keepShopping(View view) {
        AppUtils.hideView(onlyChannelLayout);
    }

	/**
	 * Searches the clicked view's parent and its children by tag; nothing happens without a toggle
	 * view. Focus moves to the parent and, 300 ms later when the animation has run, productScroll,
	 * if present, scrolls to the parent's top.
	 */
	public void toggleContent(View view) {
        final View parent = (View) view.getParent();
        final View toggleView = parent.findViewWithTag("toggle");
        final View changeView = parent.findViewWithTag("change");
        // expanding[0] becomes true only when the section is being expanded; the "change" view is
        // enabled in that state and disabled when collapsing.
        final boolean[] expanding = {false};
        if(toggleView instanceof View) {
            if (toggleView.getVisibility() == View.VISIBLE) {
                AppUtils.collapse(toggleView,300);
            } else {
                AppUtils.expandMeasured(toggleView,300);
                expanding[0] = true;
            }
            if (changeView != null) {
                changeView.setEnabled(expanding[0]);
            }
            parent.requestFocus();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollView productScroll = findViewById(R.id.productScroll);
                    if(productScroll instanceof ScrollView){
                        AppUtils.animateScrollY(productScroll, parent.getTop(), 300);
                    }
                }
            }, 300);
        }
    }

    /**
     * Same toggling as toggleContent without moving focus or scrolling.
     */
    public void toggleExpand(View view) {
        final View parent = (View) view.getParent();
        final View toggleView = parent.findViewWithTag("toggle");
        final View changeView = parent.findViewWithTag("change");
        final boolean[] expanding = {false};
        if(toggleView instanceof View) {
            if (toggleView.getVisibility() == View.VISIBLE) {
                AppUtils.collapse(toggleView,300);
            } else {
                AppUtils.expandMeasured(toggleView,300);
                expanding[0] = true;
            }
            if (changeView != null) {
                changeView.setEnabled(expanding[0]);
            }
        }
    }

    public void startScanner(View view) {
        launchScanner();
    }

    /**
     * Reached on the UI thread via showHomeOnUi, so the commit runs at once: the selection is
     * cleared first and the home item selected right after.
     */
    private void showHome() {
        replaceFragment(HomeFragment.newInstance(), HOME_FRAG, true);
        navigationView.selectItem(HOME_FRAG);
    }

    /**
     * Drops the whole stack before showing the blocked screen, then hides the navigation main view
     * and the app bar; onNavigateBack undoes the last two.
     */
    private void showBlockedScreen(AppAvailabilityStatus status) {
        popAllBackStack();
        replaceFragment(AppBlockedFragment.newInstance(status), "APP_BLOCKED", true);
        navigationView.hideMainView();
        onHideAppBar();
    }

    private void resetStore() {
        applyStore(null);
    }

    /**
     * popBackStack only queues the pop, so the check below still sees the selector and its single
     * entry: when it was the first screen in free-shipping mode the default screen follows,
     * otherwise the current screen reloads. Cart data refreshes last.
     */
    @Override
    public void onStoreSelected(Store store) {
        setupOnlyChannel(store);

        // With the overlay the selector is not on the back stack, so it is only popped in
        // the fragment variant.
        if (!AppConfig.getInstance().isSalesChannelOverlayUsed()) {
            popBackStackSafely();
        }

        BackHandledFragment fragment = (BackHandledFragment) getFragmentManager().findFragmentById(R.id.fragmentContent);
        if (AppConfig.getInstance().isFreeShippingShown() &&
                fragment instanceof SalesChannelsSelector &&
                getFragmentManager().getBackStackEntryCount() == 1) {
            showDefaultScreen();
        } else if (fragment != null) {
            fragment.reloadData();
        }

        refreshCartData();
    }

    /**
     * Switches the cart's express mode, saves the store (null from resetStore) and drops cached
     * home and collection data before reloading the screen and cart. recreate comes last, after
     * all of that has been written.
     */
    private void applyStore(Store store) {
        Cart.getInstance().onExpressModeToggled(this);
        Store.saveExpressStore(store, this);

        HomeFragment.resetHomeCache();
        CollectionsCache.getInstance(this).refreshIfNeeded();

        BackHandledFragment fragment = (BackHandledFragment) getFragmentManager().findFragmentById(R.id.fragmentContent);
        if (fragment != null) {
            fragment.reloadData();
        }

        refreshCartData();
        recreate();
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE removes every entry, including the unnamed ones
     * showFragment adds, and the immediate pop leaves the stack empty for the next line.
     */
    public void popAllBackStack() {
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The lookup runs only when free shipping is shown and the launching intent lacks a true ulv
     * extra; its callbacks then pick the screen.
     */
    private void showLandingScreen() {
        if (AppConfig.getInstance().isFreeShippingShown() && !getIntent().getBooleanExtra("ulv", false)) {
            fetchLocation();
        } else {
            showDefaultScreen();
        }
    }

    @Override
    public void onOpenOrder(String orderId) {
        pushFragment(OrderPageFragment.newInstance(orderId), "ORDER");
    }

    /**
     * The add-to-list result carries the changed names in MODIFIED_NAMES and whether several
     * changed in MODIFIED_NAMES_MANY, default false.
     */
    private void updateCartelFromIntent(Intent data) {
        shoppingCartelMessage.setText(data.getStringExtra("MODIFIED_NAMES"));
        shoppingCartelMessage.setPlural(data.getBooleanExtra("MODIFIED_NAMES_MANY", false));
        shoppingCartelMessage.show();
    }

    /**
     * Returns the fragment at R.id.minicartFragment or null; runOnCart checks for null before
     * using it.
     */
    public MinicartFragment getMiniCart() {
        return (MinicartFragment) getFragmentManager().findFragmentById(R.id.minicartFragment);
    }

    /**
     * The single-argument result reloads and updates the minicart on the UI thread; the
     * two-argument result is ignored.
     */
    public void refreshCartData() {
        Cart.getInstance().refresh(this, new ResultCallback2() {
            @Override
            public void run(Object object) {
                runOnMiniCart(null);
            }

            @Override
            public void run(Object obj1, Object obj2) {
            }
        });
    }

    /**
     * Without camera permission it only requests it with code 1, and onRequestPermissionsResult
     * calls this again once granted. Otherwise it records the scan and starts the ZXing scanner
     * for one-dimensional barcodes on camera 0 without beep; the result comes back through the
     * last branch of onActivityResult.
     */
    public void launchScanner() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
        } else {
            analytics.onScan();

            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);

            //permite setear actividad personalizada
            if (Build.VERSION.SDK_INT >= 23) {
                integrator.setCaptureActivity(ScannerActivity.class);
            }

            integrator.setOrientationLocked(false);
            integrator.setPrompt("");
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        }
    }

    /**
     * An empty container makes the lookup null and the NullPointerException is swallowed, so the
     * call then does nothing.
     */
    public void refreshCurrentFragment() {
        // Use whatever fragment is shown
        try {
            BackHandledFragment currentFragment = (BackHandledFragment) getFragmentManager().findFragmentById(R.id.fragmentContent);
            currentFragment.refreshData();
        } catch (NullPointerException ignored) {}
    }

    /**
     * Shows the minicart spinner, then Cart restores its contents, dropping outdated items when
     * asked (onResume passes true). On the UI thread the screen refreshes and the minicart
     * updates; with items, they reload with a listener whose submit opens the product by id and
     * SKU and whose dismiss refreshes the screen.
     */
    public void restoreCart(final boolean removeOutdated) {
        findViewById(R.id.minicartProgress).setVisibility(View.VISIBLE);
        Cart.getInstance().restore(this, removeOutdated, new ResultCallback2() {

            @Override
            public void run(Object hasItems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.this.refreshCurrentFragment();
                        try {
                            Main.this.getMiniCart().updateCart();
                            if ((Boolean) hasItems) {
                                MinicartFragment.cartAdapter = null;
                                Main.this.getMiniCart().reloadCartItems(true, true, new SubmitListener() {
                                    @Override
                                    public void onSubmit(String eanOrId, String skuId) {
                                        Main.this.getMiniCart().showMinicart();
                                        CheckoutState.getInstance().setFetchProductById(true);
                                        Main.this.openProductPage("pi", eanOrId, skuId);
                                    }

                                    @Override
                                    public void onDismiss() {
                                        Main.this.refreshCurrentFragment();
                                    }
                                });
                            }

                            findViewById(R.id.minicartProgress).setVisibility(View.GONE);
                        } catch (NullPointerException ignored) {}
                    }
                });
            }

            @Override
            public void run(Object value1, Object value2) {
            }
        });
    }

    /**
     * Looks the drawer up itself because bindHamburger wires this click inside initViews, before
     * onCreate assigns drawerLayout.
     */
    private void toggleDrawer(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            drawer.openDrawer(Gravity.START);
        }
    }

    public void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 1);
        }
    }

    /**
     * The result returns as CHECKOUT_REQUEST and is handled by handleCheckoutResult.
     */
    private void openCheckout() {
        analytics.onCheckout();
        startActivityForResult(new Intent(this, Checkout.class), Main.CHECKOUT_REQUEST);
    }

    /**
     * Returns false for no deep link or an unhandled type, letting onNewIntent try the push
     * payload. A URL with a non-empty utm_campaign is first sent to Analytics as campaign data.
     * For categories, true is returned before the asynchronous lookup ends.
     */
    private boolean handleDeepLink(Intent intent) {
        CustomDeepLink deepLink = DeepLinkRouter.getDeepLinkFromIntent(intent);
        if (deepLink == null) {
            return false;
        }

        String url = deepLink.getUrl();
        Uri data = url != null ? Uri.parse(url) : null;

        if (data != null && !AppUtils.isNullOrEmpty(data.getQueryParameter("utm_campaign")) && tracker != null) {
            AppUtils.logDebug("Tracking in Analytics: " + url);
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCampaignParamsFromUrl(url)
                    .build());
        }

        switch (deepLink.getType()) {
            case PRODUCT_LINK:
                openProductLink("pl", deepLink.getProductLink());
                break;

            case COLLECTION:
                onOpenSearchResults(CatalogApi.buildFilterQuery(deepLink.getCollectionId()),
                        deepLink.getCollectionName(), 4);
                break;

            case SEARCH:
                openSearch(2, deepLink.getSearchParameters(), null, null);
                break;

            case CATEGORY:
                // The category's group becomes the categoryId, so a non-null group opens the
                // categories screen and a null one a type 1 category search; an unknown id shows a
                // toast.
                Category.getCategories(this, new ResultCallback2() {
                    private void openCategory(Category category) {
                        onCategorySelected(category, category.getGroup());
                    }

                    @Override
                    public void run(Object list) {
                        Category category = Category.getCategoryById((ArrayList<Category>)list,
                                deepLink.getCategoryId());
                        if (category == null) {
                            runOnUiThread(() -> Toast.makeText(Main.this, R.string.deep_link_category_not_found,
                                    Toast.LENGTH_SHORT).show());
                        } else {
                            runOnUiThread(() -> openCategory(category));
                        }
                    }

                    @Override
                    public void run(Object obj1, Object obj2) {
                    }
                });
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Push is on only when both the FCM sender id and the Pushwoosh app id resources are
     * non-empty.
     */
    private boolean isPushEnabled() {
        return !getResources().getString(R.string.fcm_sender_id).isEmpty()
                && !getResources().getString(R.string.pushwoosh_app_id).isEmpty();
    }

    /**
     * Sets the Pushwoosh string tag named by a resource to the email; sign-out passes null.
     */
    public void setPushTag(String email) {
        if (!isPushEnabled()) {
            return;
        }

        String tag = getResources().getString(R.string.pushwoosh_tag);
        com.pushwoosh.Pushwoosh.getInstance().setTags(com.pushwoosh.tags.Tags.stringTag(tag, email));
    }

    public void registerPushwoosh() {
        if (isPushEnabled()) {
            com.pushwoosh.Pushwoosh.getInstance().registerForPushNotifications();
        }
    }

    /**
     * Returns false when Play services are unavailable, showing the error dialog with request code
     * 9000 if the user can resolve it and only logging otherwise.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                AppUtils.logDebug("This device is not supported.");
            }

            return false;
        }

        return true;
    }

    private void runOnMiniCart(Runnable callback) {
        runOnUiThread(() -> runOnCart(callback));
    }

    /**
     * With a null callback the minicart reloads before updateCartWith(null); with one it only gets
     * updateCartWith(callback). Without a minicart fragment nothing runs, not even the callback.
     */
    private void runOnCart(Runnable callback) {
        MinicartFragment mini = getMiniCart();
        if (mini != null) {
            if (callback == null) {
                mini.reloadCart();
            }
            mini.updateCartWith(callback);
        }
    }

    /**
     * The minicart reloads and updates for every checkout result, even without data. Extras can
     * then clear the cart and stack and name a follow-up screen. Example: clear true with fragment
     * HOME empties the cart, drops the stack and shows the default screen; PRODUCT without
     * productLink does nothing more.
     */
    private void handleCheckoutResult(Intent data) {
        getMiniCart().reloadCart();
        getMiniCart().updateCart();

        if (data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();

            if (extras.getBoolean("clear", false)) {
                getMiniCart().emptyCart();
                getMiniCart().toggleMinicart(true);
                popAllBackStack();
            }

            // A missing fragment extra defaults to the empty string and falls into the default
            // case.
            switch (extras.getString("fragment", "")) {
                case "PRODUCT":
                    String productLink = extras.getString("productLink", null);
                    if (productLink != null) {
                        openProductLink("pl", productLink);
                    }
                    break;
                case "ORDERS":
                    pushFragment(OrdersFragment.newInstance(), "ORDERS");
                    break;
                case "HOME":
                    showDefaultScreen();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties cart and favourites, then refreshes the favourites and product screens the manager
     * still holds so they match the cleared data.
     */
    private void clearUserData() {
        // Clear minicart
        Cart.getInstance().emptyCart(this);
        getMiniCart().reloadCart();

        // Clear favourites
        FavouritesFragment.clearFavourites(this);

        // Reload favourites fragment
        FavouritesFragment favouritesFragment = (FavouritesFragment) getFragmentManager()
                .findFragmentByTag("FAVOURITES");
        if (favouritesFragment != null) {
            favouritesFragment.reloadData();
        }

        ProductPageFragment productFragment = (ProductDetailFragment) getFragmentManager()
                .findFragmentByTag("PRODUCT");
        if (productFragment != null) {
            productFragment.resetFavourite();
        }
    }

    /**
     * bindHamburger runs first because it assigns navigationView, used below. The landing flow and
     * the drawer's login state only run on a fresh start; without the overlay, stores load first
     * and the landing screen follows on success or error.
     */
    private void initViews(Bundle savedInstanceState) {
        bindHamburger();

        progressLayout = findViewById(R.id.progress);
        minicartLayout = findViewById(R.id.minicart);
        searchOverlay = findViewById(R.id.search_overlay);
        searchOverlay.setSearchBarListener(this);
        shoppingCartelMessage = findViewById(R.id.shopping_cartel);
        favoriteCartelMessage = findViewById(R.id.favorite_cartel);
        
        if(AppConfig.getInstance().isStoreSelectionEnabled()) {
            salesChannelLayout = findViewById(R.id.salesChannelOverlay);
        }

        onlyChannelLayout = findViewById(R.id.onlyChannelOverlay);
        if (savedInstanceState == null) {
            if (!AppConfig.getInstance().isSalesChannelOverlayUsed()) {
                Store.getStores(this, new ErrorResultCallback() {
                    @Override
                    public void error(Object error) {
                        Main.this.showLandingScreen();
                    }

                    @Override
                    public void run(Object obj1) {
                        Main.this.showLandingScreen();
                    }

                    @Override
                    public void run(Object obj1, Object obj2) {}
                });
            } else {
                showLandingScreen();
            }

            if (User.isLogged(this)) {
                String email = User.getInstance(this).getEmail();
                this.navigationView.setUserEmail(email);
            } else {
                navigationView.showLoggedOutState();
            }
        }
        
        findViewById(R.id.salesChannelSelector).setVisibility(AppConfig.getInstance().isStoreSelectionEnabled() ? View.VISIBLE : View.GONE);

        getMiniCart().bindMinicart();
    }

    /**
     * Replaces the content with animations and adds an unnamed back-stack entry; back presses stay
     * blocked for 510 ms, or are re-enabled at once if the commit throws. name plus an empty
     * string turns a null tag into the text null. The callback runs even after a failed commit.
     */
    private void showFragment(Fragment fragment, String name, boolean clearMenuSelection, Runnable callback) {
        FragmentManager manager = getFragmentManager();

        try {
            backNavigationEnabled = false;
            manager.beginTransaction()
                    .setCustomAnimations(R.animator.anim_left, R.animator.anim_right,
                            R.animator.anim_left, R.animator.anim_right)
                    .replace(R.id.fragmentContent, fragment, name)
                    .addToBackStack(null)
                    .commit();

            if (clearMenuSelection) {
                navigationView.clearSelection();
            }

            if (tracker != null) {
                tracker.setScreenName(name + "");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            // Back navigation stays disabled while the transition animation runs
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backNavigationEnabled = true;
                }
            }, 510L);
        } catch (Exception ex) {
            backNavigationEnabled = true;
        }

        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Also assigns navigationView, which initViews uses right after this call.
     */
    private void bindHamburger() {
        findViewById(R.id.hamburgerIcon).setOnClickListener(view -> toggleDrawer(view));
        navigationView = findViewById(R.id.customNavigationView);
    }

    /**
     * On a touch-down while something has focus the toolbar sees the event first; dispatch then
     * continues normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
            toolbar.handleTouch(event);
        }

        return super.dispatchTouchEvent(event);
    }

    // ************** Activity Methods ************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before setContentView so inflated views use it. Tracker and
        // analytics are set before initViews, which may already reach showFragment. The launching
        // intent goes through onNewIntent so deep links and push payloads also work on a cold
        // start.
        super.onCreate(savedInstanceState);

        if (AppConfig.getInstance().isExpressAvailable()) {
            getTheme().applyStyle(AppConfig.getInstance().isExpressOnly() ? R.style.AppTheme_ExpressMode : R.style.AppTheme_NoActionBar, true);
        }

        setContentView(R.layout.activity_main);

        CustomApplication application = (CustomApplication) getApplication();
        tracker = application.getTracker();
        analytics = application.getAnalytics();

        User.destroyInstance();

        toolbar = findViewById(R.id.customToolbar);
        toolbar.setToolbarListener(this);
        
        initViews(savedInstanceState);

        onNewIntent(getIntent());

        CustomFirebaseInstanceIDService.register(this);

        initEmpty();

        drawerLayout = findViewById(R.id.drawer_layout);
        appBarLayout = findViewById(R.id.app_bar_layout);
        // CHANGING makes the app bar's transition also animate size changes of its children, not
        // only additions and removals.
        appBarLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        scrollListenerHelper = new EmptyViewBinder(toolbar);

        registerPushwoosh();
    }

    /**
     * Deep links come first. A NotificationMessage JSON with type 1 opens a product by id; type 2
     * searches with type 4 for a non-empty title, else 2. Any parsed payload returns here; a parse
     * error or missing key falls through. Example: type 2, query q, empty title gives
     * openSearch(2, q, empty, null).
     */
    @Override
    public void onNewIntent(Intent data) {
        // If someone clicked a link to open the app, handle it
        if (handleDeepLink(data)) {
            return;
        }

        Bundle extras = data.getExtras();
        if (extras != null && extras.containsKey("NotificationMessage")) {
            String pushJson = extras.getString("NotificationMessage");
            if (pushJson != null) {

                try {
                    JSONObject pushObj = new JSONObject(pushJson);
                    int type = pushObj.getInt("type");
                    if (type == 1) {
                        CheckoutState.getInstance().setFetchProductById(true);
                        openProductLink("pi", pushObj.getString("id"));
                    } else if (type == 2) {
                        String category = pushObj.optString("title", null);
                        openSearch(
                                !AppUtils.isNullOrEmpty(category) ? 4 : 2,
                                pushObj.getString("query"), category, null);
                    }

                    return;
                } catch (Exception ignored) {}
            }
        }

        super.onNewIntent(data);
    }

    /**
     * Each return to the foreground re-checks Play services, re-applies the saved store without
     * saving it, restores the cart dropping outdated items and, with version validation on, shows
     * the update dialog that finishes on cancel. In express-only mode a closed express shop resets
     * the store, which recreates the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkPlayServices();
        setupOnlyChannel(null);

        restoreCart(true);

        // When the app comes back to the foreground, check in case an update is required
        boolean validateVersion = AppConfig.getInstance().isShowDiscount();
        AppLogger.info("UpdateChecker", "App version validation is enabled: " + validateVersion);
        if (validateVersion) {
            checkForUpdate(true);
        }

        Store store = Store.restore(this);
        if (AppConfig.getInstance().isExpressOnly() && store != null && !store.isExpressStoreOpen()) {
            AppConfig.getInstance().saveExpressCheckout();
            resetStore();
        }
    }

    /**
     * Writes the application config into the bundle onRestoreInstanceState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        AppLogger.info("Main", "onSaveInstanceState");
        CustomApplication.getInstance().saveConfig(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Método que se acciona con los cambios en las opciones de autorización (permisos).
     * @param requestCode código de la solicitada hecha
     * @param permissions permisos a los que se respondió
     * @param grantResults resultados de la solicitud
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the camera request from launchScanner: a grant starts the scanner again, a
        // denial or empty result shows a toast. Other codes go to the base class.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.launchScanner();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.scannerCameraPermissionReject),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Cart sync continues only on RESULT_OK; both sign-in codes go to the SignInFragment expected
     * in the content area; list creation goes to the current fragment; checkout is handled
     * whatever the result code; add-to-list shows the cartel after 300 ms on success. Anything
     * else is tried as a scan result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CART_SYNC_REQUEST) {
            if (resultCode != RESULT_OK) {
                return;
            }

            getMiniCart().showMinicart();
            pushFragment(CartSyncFragment.newInstance(), "CART_SYNC");
        } else if (requestCode == SignInFragment.RC_SIGN_IN || requestCode == 326) {
            ((SignInFragment)getFragmentManager().findFragmentById(
                    R.id.fragmentContent)).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CREATE_LIST_REQUEST) {
            ActivityResultFragment activityResultFragment = (ActivityResultFragment)getFragmentManager()
                    .findFragmentById(R.id.fragmentContent);
            if (activityResultFragment != null) {
                activityResultFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == CHECKOUT_REQUEST) {
            handleCheckoutResult(data);
        } else if (requestCode == ADD_TO_LIST_REQUEST) {
            if (resultCode == RESULT_OK && shoppingCartelMessage != null && data != null) {
                new Handler().postDelayed(() -> updateCartelFromIntent(data), 300);
            }

            // The lists screen asked to sign in again: the session is cleared and the login is
            // reopened, remembering the tag of the current screen.
            if (resultCode == RESULT_CANCELED && data != null && data.hasExtra("REQUEST_SIGN_IN")) {
                signOut();
                Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragmentContent);
                onOpenSignIn(currentFragment != null ? currentFragment.getTag() : null);
            }
        } else  {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            // A scan result with null contents only toggles the minicart; scanned contents open a
            // product under tag pe.
            if (scanResult != null) {
                // Maneja el resultado del escaneo
                if (minicartLayout != null && minicartLayout.getVisibility() == View.VISIBLE) {
                    getMiniCart().toggleMinicart(true);
                }

                if (scanResult.getContents() != null) {
                    openProductLink("pe", scanResult.getContents());
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The first layer that applies wins: transition in progress, channel fragment and overlays,
     * search overlay, drawer, minicart, the current fragment's own handling, then the back stack.
     * Example: with HOME and SEARCH stacked and nothing open, SEARCH is popped. With one entry it
     * is popped and the base handling runs unless the selector shows in free-shipping mode.
     */
    @Override
    public void onBackPressed() {
        if (!backNavigationEnabled) {
            return;
        }

        if (AppConfig.getInstance().isStoreSelectionEnabled()) {
            BackHandledFragment fragment = (BackHandledFragment) getFragmentManager().findFragmentById(R.id.salesChannelFragment);
            if (fragment != null && fragment.handlesBackPress()) {
                return;
            }

            if (salesChannelLayout != null && salesChannelLayout.getVisibility() == View.VISIBLE) {
                closeOverlay(salesChannelLayout);
                return;
            }
            
            if (onlyChannelLayout != null && onlyChannelLayout.getVisibility() == View.VISIBLE) {
                closeOverlay(onlyChannelLayout);
                return;
            }
        }

        if (searchOverlay != null && searchOverlay.getVisibility() == View.VISIBLE) {
            searchOverlay.clearSearch();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (minicartLayout.getVisibility() == View.VISIBLE) {
            getMiniCart().showMinicart();
        } else if (currentFragment == null || !currentFragment.handlesBackPress()) {
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                // The cart sync screen is popped synchronously and followed by showMinicart, as in
                // onCartSyncClosed.
                if (currentFragment != null && currentFragment.getTag().equals("CART_SYNC")) {
                    getFragmentManager().popBackStackImmediate();
                    getMiniCart().showMinicart();
                } else {
                    getFragmentManager().popBackStack();
                }

                // A PlaceholderFragment in the content area only triggers the blocked-status
                // check, without showing home.
                if (getFragmentManager().findFragmentById(R.id.fragmentContent) instanceof PlaceholderFragment) {
                    checkAppAvailability(null);
                }
            } else {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }

                if (AppConfig.getInstance().isFreeShippingShown() &&
                        getFragmentManager().findFragmentById(R.id.fragmentContent) instanceof SalesChannelsSelector) {
                    showDefaultScreen();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }
}
