/*
 * Entry activity that loads cached data and then sends the user either into Main or to a store
 * selection screen. onCreate starts a chain in which promotions, colors and cart compatibility
 * load one after another, each step calling the next when done, and the chain ends in resolveHost
 * and openChannelOrMain. A stored store, or store selection being off, opens Main at once.
 * Otherwise the location flow from the base class may run first, and each location outcome ends by
 * showing the channel layout. Picking a store there saves it, sets it on the cart and opens Main.
 */
package com.dalnetia.vtex;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.StoreListener;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.data.CartCompatibilityCache;
import com.dalnetia.vtex.data.ColorsCache;
import com.dalnetia.vtex.data.PromotionRepository;
import com.dalnetia.vtex.fragments.BackHandledFragment;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.HttpClient;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Store;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesChannels extends BaseLocationActivity implements StoreListener, BackHandledFragment.BackHandlerInterface {

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {

    }

    @Override
    public void onBackPressed2() {

    }

    @Override
    public void addScrollListener(View view) {

    }

    @Override
    public void onScrollDown() {

    }

    private void loadPromotions() {
        PromotionRepository.runWhenLoaded(this, this::loadColors);
    }

    @Override
    public void onStoreSelected(Store store) {
        Store.save(store, this);
        Cart.getInstance().setStore(store);
        // True marks a store chosen on this screen; the restored-store path in openChannelOrMain
        // passes false.
        launchMain(true);
    }

    @Override
    public void onBackPressed() {
        // A fragment in salesChannelFragment can take the back press; if it does not, default
        // handling closes the activity.
        FragmentManager fm = getFragmentManager();
        BackHandledFragment fragment = ((BackHandledFragment)fm.findFragmentById(R.id.salesChannelFragment));
        if (fragment != null) {
            if (fragment.handlesBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    private void resolveHost() {
        final String host = "";
        // A non-empty host fetches the API host before routing; an empty one starts routing at
        // once.
        if (!AppUtils.isNullOrEmpty(host)) {
            fetchVtexHost();
        } else {
            openChannelOrMain();
        }
    }

    private void launchMain(boolean skipLocationLookup) {
        Intent intent = new Intent(this, Main.class);
        // The launch extras are passed on so Main sees the same data, and finish removes this
        // screen from the back stack.
        intent.putExtras(this.getIntent());
        intent.putExtra("ulv", skipLocationLookup);
        startActivity(intent);
        this.finish();
    }

    private void showChannelLayout() {
        setContentView(R.layout.activity_sales_channels);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The status bar color can be set only from Lollipop on; older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    private void fetchVtexHost() {
        // UI work and finish are posted with runOnUiThread because this Callback may run off the
        // UI thread.
        HttpClient.getSimple("", new Callback() {

            private void showError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SalesChannels.this, R.string.get_vtex_host_error, Toast.LENGTH_LONG).show();
                        // Any failure to get the host ends this activity after the toast.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.logDebug("SalesChannels 'launchMainActivity' failed: " + e.getMessage());
                showError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseString);
                    // The base URL must be set before the config and the log read it back through
                    // resolveBaseUrl.
                    CatalogApi.setBaseUrl(json.getString(""));
                    AppConfig.getDefaultConfig().onMessage(CatalogApi.resolveBaseUrl());
                    AppLogger.info("VTEX API HOST", CatalogApi.resolveBaseUrl());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openChannelOrMain();
                        }
                    });
                } catch (JSONException ex) {
                    AppUtils.noOp(responseString);
                    AppUtils.logDebug("SalesChannels 'launchMainActivity' JSON error: " + ex.getMessage());
                    showError();
                } catch (Exception e) {
                    AppUtils.noOp(responseString);
                    AppUtils.logDebug("SalesChannels 'launchMainActivity' error: " + e.getMessage());
                    showError();
                }
            }
        });
    }

    private void openChannelOrMain() {
        // Example: with store selection on and no stored store, storeSet stays false, so the
        // location checks run if free shipping is shown and the channel layout appears if not. A
        // restored store is set on the cart, and Main opens with ulv false.
        boolean storeSet = false;

        // With store selection enabled, a stored store is required. Without it, Main opens directly.
        if (AppConfig.getDefaultConfig().isStoreSelectionEnabled()) {
            Store store = Store.restore(this);
            if (store == null) {
                storeSet = false;
            } else {
                Cart.getInstance().setStore(store);
                storeSet = true;
            }
        } else {
            storeSet = true;
        }
        if (storeSet) {
            launchMain(false);
        } else {
            if (AppConfig.getDefaultConfig().isFreeShippingShown()) {
                checkLocationState();
            } else {
                showChannelLayout();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set only by showChannelLayout, so the screen has no layout of its
        // own until routing reaches it.
        this.loadPromotions();
    }

    private void loadCartCompatibility() {
        CartCompatibilityCache.loadThen(this, this::resolveHost);
    }

    private void loadColors() {
        ColorsCache.runWhenColorsReady(this, this::loadCartCompatibility);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPermissionGranted() {
        // A granted permission resumes the checks, which then move on to the GPS state, but only
        // when free shipping is shown.
        if (AppConfig.getDefaultConfig().isFreeShippingShown()) {
            checkLocationState();
        }
    }

    @Override
    public void onPermissionDenied() {
        showChannelLayout();
    }

    @Override
    void onGpsEnabled() {
        if (AppConfig.getDefaultConfig().isFreeShippingShown()) {
            checkLocationState();
        }
    }

    @Override
    void onGpsDisabled() {
        showChannelLayout();
    }

    @Override
    void onLocationUnavailable() {
        // Posted to the UI thread whichever thread delivers the result; both location outcomes end
        // on the channel layout.
        this.runOnUiThread(() -> showChannelLayout());
    }

    @Override
    void onLocationRequested() {

    }

    @Override
    void onLocationReceived(Location location) {
        this.runOnUiThread(() -> showChannelLayout());
    }

    @Override
    public void onDone() {
        // Hides the keyboard if a view has focus; an NPE while hiding is logged, and the focus
        // still moves to the clearFocus view.
        try {
            if (this.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (NullPointerException exception){
            AppUtils.logDebug("SalesChannel 'dismissKeyboard' failed: " + exception.getMessage());
        }
        findViewById(R.id.clearFocus).requestFocus();
    }
}
