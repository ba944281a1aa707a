/*
 * Drives a slide-in mini cart panel that lists the cart's SKUs, asks the server for a minimum
 * order value and then a cart simulation, and shows the returned totals, progress toward the
 * minimum and whether checkout is allowed. A typical pass runs refreshCart or toggleMinicart, then
 * fetchPromotions when promotion data is outdated, then updateCart, which chains
 * fetchMinimumCartValue into simulateCart and finally applySimulation on the UI thread. Failed or
 * unparsable responses go through fallbackRetry, retryLater and retryCart, which restart the whole
 * chain after a delay that grows with a static retry counter. Simulated copies of the SKUs are
 * kept in updatedSkus and, once present, replace the Cart's items as the list source. Scrolling
 * slides the totalizers away and a one-second timer slides them back after a pause; bindMinicart
 * must run before the panel methods do anything.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.animation.ProgressAnimation;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.SubmitListener;
import com.dalnetia.vtex.adapters.SkuListAdapter;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.data.PromotionRepository;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.PromotionCache;
import com.dalnetia.vtex.helpers.ViewAnimations;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Promotion;
import com.dalnetia.vtex.models.Sku;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinicartFragment extends BaseFragment {

    /**
     * Static, so every instance shares one adapter. rebuildCartView creates it when it is null or
     * a new one is forced, and resetTotalizers and refreshCart check it for null before using it.
     */
    public static SkuListAdapter cartAdapter;

    private RelativeLayout minicartLayout;
    private RecyclerView itemsRecycler;
    private LinearLayout minimumCartValueLayout;
    private LinearLayout footerLayout;
    private FrameLayout totalizersContainer;
    private RelativeLayout totalizersLoading;
    private TextView discountsText;
    private TextView subtotalText;
    private TextView taxesText;
    private TextView totalText;
    private TextView minimumValueText;
    private Button checkoutButton;
    private View blankSeparator;
    private View buyView;

    /**
     * Set by emptyCart; while true, updateCartWith and simulateCart send no request. refreshCart
     * and toggleMinicart clear it.
     */
    private boolean cartEmptied = false;
    /**
     * Guards sliding in: showTotalizers does nothing while this is true, and scrolling clears it.
     * totalizersHidden below guards sliding out, and the timer clears that one.
     */
    private boolean totalizersShown = true;
    private boolean totalizersHidden = false;
    /**
     * Minimum order value in currency units, -1 until the first response. A value of 0 means no
     * minimum, and only a value above 0 shows the minimum layout and progress bar.
     */
    private double minimumCartValue = -1;
    /**
     * Static and shared by all instances. Each retry adds one, a parsed simulation resets it to 0,
     * and retryLater uses it to pick the wait.
     */
    private static int retryCount;
    /**
     * Time of the last scroll in milliseconds, or -1 when no reshow of the totalizers is pending.
     */
    private long lastInteractionTime = -1;
    /**
     * Copies of cart SKUs carrying the simulated quantity and selling price. When non-empty,
     * currentSkus returns this list in place of the Cart's items.
     */
    private final List<Sku> updatedSkus = new ArrayList<>();
    /**
     * In-flight requests, held statically so a new pass can cancel the previous one; each callback
     * sets its field back to null.
     */
    private static Call minimumCartCall;
    private static Call simulateCartCall;
    /**
     * Allows one SKU selection per opening of the panel; toggleMinicart sets it back to true.
     */
    private boolean allowSkuSelect = true;
    private Timer totalizersTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_minicart, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the TimerTask started in onViewCreated so it no longer posts work that touches
        // this fragment's views.
        totalizersTimer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        try {
            // Uses reflection to set the framework Fragment's private child manager field to null;
            // if the field is missing or inaccessible, the error is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until bindMinicart has set minicartLayout.
        refreshCart();
    }

    /**
     * Empty hook for subclasses. applySimulation calls it with the number of distinct item ids in
     * the simulation response.
     */
    protected void onCartSizeChanged(Activity activity, int size) {
    }

    private void showItems() {
        // Both wrappers post to the UI thread so that the delayed Handler calls in toggleMinicart
        // can use them.
        getActivity().runOnUiThread(this::showCartItems);
    }

    private void showEmptyCart() {
        getActivity().runOnUiThread(this::showEmptyState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalizersContainer = view.findViewById(R.id.cartTotalizers);
        discountsText = view.findViewById(R.id.totalizersDiscounts);
        subtotalText = view.findViewById(R.id.totalizersSubtotal);
        taxesText = view.findViewById(R.id.totalizersTaxes);
        totalText = view.findViewById(R.id.totalizersTotal);
        totalizersLoading = view.findViewById(R.id.totalizersLoading);
        footerLayout = view.findViewById(R.id.minicartFooter);
        minimumValueText = view.findViewById(R.id.minimumMinicartValueText);
        minimumCartValueLayout = view.findViewById(R.id.minimumCartValue);
        blankSeparator = view.findViewById(R.id.blankSeparator);
        checkoutButton = view.findViewById(R.id.checkoutButton);
        buyView = view.findViewById(R.id.totalizersBuy);

        view.findViewById(R.id.checkoutButton).setOnClickListener(view1 -> this.onCheckoutClick(view1));
        view.findViewById(R.id.totalizersBuy).setOnClickListener(view1 -> this.onBuyClick(view1));
        view.findViewById(R.id.emptyCart).setOnClickListener(view1 -> this.onEmptyCartClick(view1));

        itemsRecycler = view.findViewById(R.id.minicartItemsWrapper);
        // Any non-idle scroll state or downward movement records the time and slides the
        // totalizers out; dragging upward still hides them through the state change.
        itemsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    markInteraction();
                    totalizersShown = false;
                    hideTotalizers(totalizersContainer);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    markInteraction();
                    totalizersShown = false;
                    hideTotalizers(totalizersContainer);
                }
            }
        });

        // Runs every second on the Timer thread. Three seconds after the last scroll it brings the
        // totalizers back on the UI thread and resets lastInteractionTime to -1, so they are shown
        // only once per pause. The timer ends with the view, in onDestroyView.
        totalizersTimer = new Timer();
        totalizersTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (lastInteractionTime != -1 && System.currentTimeMillis() - lastInteractionTime >= 3000 && activity != null) {
                    activity.runOnUiThread(() -> {
                        // totalizersHidden is cleared first so the next scroll can hide the panel
                        // again. showTotalizers only slides in when a scroll has cleared
                        // totalizersShown.
                        totalizersHidden = false;
                        showTotalizers(totalizersContainer);
                        lastInteractionTime = -1;
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Positions line up with updatedSkus when the list was built from it, so the same index is
     * dropped there when in range. disableCheckout=true keeps the list on screen unless it is now
     * empty, and the server is asked again only if rows remain.
     */
    private void removeItem(int position, SubmitListener listener) {
        cartAdapter.removeSku(position);
        if (updatedSkus.size() > position)
            updatedSkus.remove(position);
        rebuildCartView(false, false, true, null);
        if (cartAdapter.getItemCount() > 0) {
            updateCart();
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Returns on the first SKU with outdated promotion info; an empty list gives false.
     */
    private boolean hasOutdatedPromotions(@NonNull List<Sku> skus) {
        for (Sku sku : skus) {
            if (sku.hasOutdatedPromotionsInfo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The empty-state branch fires only when the Cart is empty but the adapter still shows rows,
     * which clears a stale list. Otherwise promotions are refreshed first when needed, and each
     * path ends in updateCart.
     */
    public void refreshCart() {
        if (minicartLayout == null)
            return;

        cartEmptied = false;

        final List<Sku> skus = currentSkus();
        if ((Cart.getInstance().isEmpty() && cartAdapter != null && cartAdapter.getItemCount() > 0)) {
            showEmptyState();
        }
        else if (BuildFlags.PROMOTIONS_ENABLED && hasOutdatedPromotions(skus)) {
            fetchPromotions(skus);
        }
        else {
            updateCart();
        }
    }

    private void markInteraction() {
        lastInteractionTime = System.currentTimeMillis();
    }

    @NonNull
    private List<Sku> currentSkus() {
        // When non-empty, the live updatedSkus list is returned, not a copy, so changes made by
        // callers reach that field. Otherwise the result is a fresh list over the Cart's current
        // values.
        return updatedSkus.isEmpty() ? new ArrayList<>(Cart.getInstance().getItems().values()) : updatedSkus;
    }

    private void onCheckoutClick(View view) {
        onCheckoutClicked();
    }

    private void onBuyClick(View view) {
        onCheckoutClicked();
    }

    /**
     * When the express-mode limit is exceeded, a dialog is shown in place of opening checkout.
     */
    private void onCheckoutClicked() {
        if (Cart.getInstance().isExpressModeCartLimitExceeded())
            showExpressLimitDialog(false);
        else
            listener.onOpenCheckout();
    }

    private void onEmptyCartClick(View view) {
        emptyCart();
    }

    public void showMinicart() {
        toggleMinicart(false);
    }

    /**
     * With force=false, a hidden panel is opened and loaded, and a visible one starts its closing
     * animation. With force=true, only the closing branch can run, so a hidden panel stays as it
     * is. showMinicart therefore also closes a panel that is already visible.
     */
    public void toggleMinicart(boolean force) {
        if (minicartLayout == null)
            return;

        if (!force && minicartLayout.getVisibility() == View.GONE) {
            minicartLayout.setVisibility(View.VISIBLE);
            minicartLayout.setAnimation(AppUtils.createAnimation(2, minicartLayout, 300));

            cartEmptied = false;
            allowSkuSelect = true;

            final List<Sku> skus = currentSkus();
            if (!skus.isEmpty()) {
                // The list or the empty state switches after 100 ms. The totalizers slide in at
                // once, and animate=true skips the totalizersShown guard.
                new Handler().postDelayed(this::showItems, 100);
                showTotalizersAnimated(totalizersContainer, true);
            }
            else {
                new Handler().postDelayed(this::showEmptyCart, 100);
            }

            if (BuildFlags.PROMOTIONS_ENABLED && hasOutdatedPromotions(skus)) {
                fetchPromotions(skus);
            }
            else {
                updateCart();
            }
        }
        else if (minicartLayout.getVisibility() == View.VISIBLE) {
            cartEmptied = false;
            minicartLayout.startAnimation(AppUtils.createAnimation(4, minicartLayout, 300));
        }
    }

    /**
     * Reuses the existing adapter and only refreshes its list, with no dismiss listener.
     */
    public void reloadCart() {
        reloadCartItems(false, true, null);
    }

    public void reloadCartItems(final boolean forceNew, final boolean showUpdate, final SubmitListener dismissListener) {
        rebuildCartView(forceNew, showUpdate, false, dismissListener);
    }

    /**
     * showUpdate controls whether the adapter is touched at all, and forceNew rebuilds it.
     * disableCheckout turns off both checkout controls when a minimum applies, and it leaves the
     * list as shown unless the list is empty.
     */
    public void rebuildCartView(final boolean forceNew, final boolean showUpdate, boolean disableCheckout, final SubmitListener dismissListener) {
        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        final List<Sku> skus = currentSkus();

        updateMinicartIcon();

        if (showUpdate) {
            if (forceNew || cartAdapter == null) {
                // The old adapter is detached from the RecyclerView before the replacement is
                // built.
                itemsRecycler.setAdapter(null);
                cartAdapter = null;
                cartAdapter = new SkuListAdapter(activity, skus, new ResultCallback2() {
                    @Override
                    public void run(Object result) {
                        if (result instanceof Boolean && (boolean)result) {
                            markInteraction();
                            if (simulateCartCall != null)
                                simulateCartCall.cancel();
                            if (dismissListener != null)
                                dismissListener.onDismiss();
                        }
                    }

                    @Override
                    public void run(Object value, Object key) {
                        // value must be an Integer position and key a Boolean remove flag,
                        // otherwise the casts throw ClassCastException.
                        final int position = (int)value;
                        final boolean shouldRemove = (boolean)key;
                        final Sku selectedSku = cartAdapter != null ? cartAdapter.getSku(position) : null;

                        if (cartAdapter != null && shouldRemove) {
                            removeItem(position, dismissListener);

                        }
                        else if (selectedSku != null && dismissListener != null && allowSkuSelect) {
                            // Blocks further selections until toggleMinicart opens the panel
                            // again.
                            allowSkuSelect = false;
                            dismissListener.onSubmit(selectedSku.getProductId(), selectedSku.getId());
                        }
                    }
                }
                );
                itemsRecycler.setNestedScrollingEnabled(false);
                itemsRecycler.setLayoutManager(new LinearLayoutManager(activity));
                itemsRecycler.setHasFixedSize(false);
                // Rows are animated twice over: the item animator scales changes and removals over
                // 500 ms, and the adapter is wrapped in alpha-in, then scale-in.
                // setFirstOnly(false) replays the entry animation every time a row binds, not only
                // the first time.
                itemsRecycler.setItemAnimator(new ScaleInAnimator(new OvershootInterpolator(0.5f)));
                itemsRecycler.getItemAnimator().setRemoveDuration(500);
                final AnimationAdapter animateAdapter = new AlphaInAnimationAdapter(cartAdapter);
                animateAdapter.setDuration(500);
                animateAdapter.setFirstOnly(false);
                animateAdapter.setInterpolator(new OvershootInterpolator(.5f));
                final AnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(animateAdapter);
                scaleAdapter.setFirstOnly(false);
                itemsRecycler.setAdapter(scaleAdapter);
            }
            else {
                cartAdapter.setSkus(skus);
            }
        }

        // applySimulation turns these back on once the total can be compared with the minimum.
        if (disableCheckout && minimumCartValue > 0) {
            checkoutButton.setEnabled(false);
            buyView.setEnabled(false);
        }

        // When checkout is disabled, the list and empty state are switched only when no SKUs are
        // left.
        if (!disableCheckout || skus.size() == 0) {
            if (skus.size() > 0) {
                showCartItems();
            }
            else {
                showEmptyState();
            }
        }
    }

    public void updateCart() {
        updateCartWith(null);
    }

    /**
     * Every early return runs the callback once, so a waiting caller is released. Otherwise the
     * callback is passed down the request chain. Any earlier minimum-value request is cancelled
     * first.
     */
    public void updateCartWith(final Runnable callback) {
        final Cart cart = Cart.getInstance();
        if (minimumCartCall != null)
            minimumCartCall.cancel();

        // After emptyCart the cartEmptied flag blocks requests until refreshCart or
        // toggleMinicart clears it.
        if (cart.isEmpty() || cartEmptied) {
            if (callback != null)
                callback.run();
            return;
        }

        final Activity activity = getActivity();
        if (activity == null) {
            if (callback != null)
                callback.run();
            return;
        }

        // Both checkout controls stay disabled until applySimulation compares the new total with
        // the minimum.
        checkoutButton.setEnabled(false);
        buyView.setEnabled(false);

        runAfterCollapse(() -> fetchMinimumCartValue(cart, activity, callback));
    }

     /**
      * The response carries code and value, with value in cents: code 1 with value 15000 gives
      * 150.0. Any other code or a parse error gives 0, which means no minimum. The simulation runs
      * after either outcome, while a network failure that was not cancelled goes to fallbackRetry.
      */
     private void fetchMinimumCartValue(@NonNull Cart cart, @NonNull final Activity activity, final Runnable callback) {
        minimumCartCall = cart.getMinimumCartValue(activity, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                minimumCartCall = null;

                // When call.isCanceled() is true the callback still runs, so callers waiting on it are
                // always released.
                if (call.isCanceled()) {
                    if (callback != null)
                        callback.run();
                    return;
                }

                fallbackRetry(callback);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                minimumCartCall = null;

                if (call.isCanceled()) {
                    if (callback != null)
                        callback.run();
                    return;
                }

                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);

                    int apiCode = json.getInt("code");
                    minimumCartValue = (apiCode == 1) ? json.getInt("value") / 100.0 : 0;
                }
                catch (Exception e) {
                    minimumCartValue = 0;
                }

                simulateCart(callback);
            }
        });
    }

    /**
     * When the panel is visible, the action runs from the single-argument callback given to
     * AppUtils.showView for the loading overlay, and the two-argument callback is left empty. When
     * the panel is not visible, the action runs at once.
     */
    private void runAfterCollapse(Runnable action) {
        if (minicartLayout.getVisibility() == View.VISIBLE) {
            AppUtils.showView(totalizersLoading, new ResultCallback2() {
                @Override
                public void run(Object result) {
                    action.run();
                }

                @Override
                public void run(Object result, Object extra) {

                }
            });
        }
        else {
            action.run();
        }
    }

    /**
     * On success the cached promotions are applied to the SKU objects in the list passed in, the
     * list is refreshed and then the server is asked again. Errors and unauthorized replies skip
     * the refresh and still call updateCart.
     */
    private void fetchPromotions(final List<Sku> skus) {
        PromotionRepository.getInstance(getActivity()).loadPromotions(new ResponseCallback<List<Promotion>>() {
            @Override
            public void onResponse(List<Promotion> promotions) {

                for (Sku sku : skus) {
                    PromotionCache.getInstance().applyToSku(sku);
                }

                reloadCart();
                updateCart();

            }

            @Override
            public void onError(String message) {
                updateCart();
            }

            @Override
            public void onUnauthorized() {
                updateCart();
            }
        });
    }

    /**
     * Does nothing when no adapter exists. Otherwise it zeroes the totals, drops the simulated
     * SKUs and the adapter rows, and notifies the listener. The reload 100 ms later finds an empty
     * list and shows the empty state.
     */
    private void resetTotalizers(@NonNull AppCompatActivity activity) {
        if (cartAdapter == null)
            return;

        discountsText.setText("-");
        subtotalText.setText(AppConfig.getDefaultConfig().formatCurrency(0.0));
        taxesText.setText(AppConfig.getDefaultConfig().formatCurrency(0.0));
        totalText.setText(AppConfig.getDefaultConfig().formatCurrency(0.0));

        updatedSkus.clear();
        cartAdapter.clear();

        listener.onCartUpdated();

        new Handler().postDelayed(this::reloadCart, 100);
    }

    /**
     * The background stops taking clicks while the panel slides out over 500 ms; repeat calls
     * return early until the timer clears totalizersHidden.
     */
    private void hideTotalizers(@NonNull View container) {
        if (totalizersHidden) {
            return;
        }

        totalizersHidden = true;

        container.findViewById(R.id.totalizersBackground).setClickable(false);
        ViewAnimations.slideOut(container, 500);
    }

    private void showTotalizers(@NonNull View container) {
        showTotalizersAnimated(container, false);
    }

    /**
     * animate=true slides the panel in even if it is already marked as shown.
     */
    private void showTotalizersAnimated(@NonNull View container, boolean animate) {
        if (totalizersShown && !animate)
            return;

        totalizersShown = true;

        container.findViewById(R.id.totalizersBackground).setClickable(true);
        ViewAnimations.slideIn(container, 500);
    }

    /**
     * Updates the toolbar badge. With the price-detail setting on, it shows the sum of selected
     * quantities, so two SKUs with quantities 3 and 1 show 4; with it off, it shows the number of
     * entries, which is 2. An empty cart hides the badge and switches to the empty icon.
     */
    private void updateMinicartIcon() {
        final TextView minicartQuantity = getActivity().findViewById(R.id.minicartQuantity);
        final ImageView gotoMinicart = getActivity().findViewById(R.id.minicartIconImage);
        final LinkedHashMap<String, Sku> cartItems = Cart.getInstance().getItems();

        if (cartItems.isEmpty()) {
            minicartQuantity.setVisibility(View.GONE);
            gotoMinicart.setImageResource(R.drawable.icn_cart_toolbar_empty);
            return;
        }

        gotoMinicart.setImageResource(R.drawable.icn_cart_toolbar);

        final int cartQuantity;
        if (AppConfig.getDefaultConfig().isShowPriceDetail()) {
            int quantity = 0;
            for (Sku sku : cartItems.values()) {
                quantity += sku.getSelectedQuantity();
            }
            cartQuantity = quantity;
        }
        else {
            cartQuantity = cartItems.size();
        }

        minicartQuantity.setText(String.valueOf(cartQuantity));
        minicartQuantity.setVisibility(View.VISIBLE);
    }

    protected void showEmptyState() {
        final Activity activity = getActivity();

        // The empty text fades in after 350 ms, while the list, footer, totalizers and empty-cart
        // button are hidden at once.
        new Handler().postDelayed(() -> {
            AppUtils.showView(activity.findViewById(R.id.emptyCartText), 500);
        }, 350);
        itemsRecycler.setVisibility(View.GONE);

        AppUtils.hideView(footerLayout);
        AppUtils.hideView(totalizersContainer);
        AppUtils.hideView(activity.findViewById(R.id.emptyCart));
        // The minimum layout is hidden only when a positive minimum made it visible.
        if (minimumCartValue > 0) {
            AppUtils.hideView(activity.findViewById(R.id.minimumCartValue));
        }
    }

    protected void showCartItems() {
        final Activity activity = getActivity();
        activity.findViewById(R.id.emptyCartText).setVisibility(View.GONE);
        itemsRecycler.setVisibility(View.VISIBLE);

        AppUtils.showView(footerLayout);
        AppUtils.showView(activity.findViewById(R.id.emptyCart));
        if (minimumCartValue > 0) {
            AppUtils.showView(activity.findViewById(R.id.minimumCartValue));
        }
    }

    /**
     * Totals come from the response in cents: a top-level value of 12345 becomes "Total" 123.45,
     * and each totalizer is stored under its id, or under "" when it has none. Item quantities are
     * summed per id across lines, and a later line with availability withoutStock sets that id to
     * 0. The per-id map goes to applySimulation, and copies of the SKUs replace updatedSkus.
     */
    protected void simulateCart(final Runnable callback) {
        final Cart cart = Cart.getInstance();

        if (simulateCartCall != null) {
            simulateCartCall.cancel();
        }

        if (cart.isEmpty() || cartEmptied) {
            if (callback != null)
                callback.run();
            return;
        }

        final Activity activity = getActivity();
        if (activity == null) {
            if (callback != null)
                callback.run();
            return;
        }

        simulateCartCall = cart.simulateCart(activity, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                simulateCartCall = null;

                if (call.isCanceled()) {
                    if (callback != null)
                        callback.run();
                    return;
                }

                fallbackRetry(callback);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                simulateCartCall = null;

                if (call.isCanceled()) {
                    if (callback != null)
                        callback.run();
                    return;
                }

                String body = response.body().string();

                try {
                    JSONObject json = new JSONObject(body);

                    JSONArray totalizers = json.getJSONArray("totalizers");

                    final HashMap<String, Float> values = new HashMap<>();
                    values.put("Total", json.getInt("value") / 100f);
                    for (int i = 0; i < totalizers.length(); i ++) {
                        JSONObject totalizer = totalizers.getJSONObject(i);

                        String id = totalizer.optString("id", "");
                        float value = totalizer.getInt("value") / 100f;

                        values.put(id, value);
                    }

                    final HashMap<String, Integer> quantities = new HashMap<>();
                    LinkedHashMap<String, Sku> cartItems = Cart.getInstance().getItems();

                    // The previous list is copied before updatedSkus is cleared, so the change
                    // check below can compare old against new.
                    final List<Sku> currentSkus = new ArrayList<>(updatedSkus.isEmpty() ? cartItems.values() : updatedSkus);
                    updatedSkus.clear();

                    JSONArray items = json.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i ++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }

                            // Get the current values from the request and the simulation
                            String id = item.optString("id", "-");
                            int requestQuantity = item.optInt("quantity", 0);
                            // Example: two lines for id A with quantities 2 and 3 give 5. If the
                            // second line is withoutStock, the result is 0 instead.
                            int quantity = (item.optString("availability").equals("withoutStock")) ? 0 :
                                    quantities.containsKey(id) ? requestQuantity + quantities.get(id) : requestQuantity;

                            // Update the values for future iterations if needed
                            quantities.put(id, quantity);

                            // Keep a copy of the cart item with the simulated values
                            if (id != null && cartItems.containsKey(id) && !(quantity <= 0 && AppConfig.getDefaultConfig().isUseCache())) {
                                Sku sku = new Sku(cartItems.get(id));
                                sku.setSelectedQuantity(requestQuantity);
                                sku.setSellingPrice(item.optDouble("sellingPrice") / 100);
                                updatedSkus.add(sku);
                            }
                        }
                    }

                    // Determine if skus have changed based on items quantity or promotions applied
                    boolean skusChanged = updatedSkus.size() != currentSkus.size();
                    List<Integer> alreadyUsed = new ArrayList<>();
                    for (int j = 0; j < updatedSkus.size() && !skusChanged; j ++) {
                        Sku current = updatedSkus.get(j);
                        boolean matches = false;

                        for (int i = 0; i < currentSkus.size() && !matches; i ++) {
                            Sku sku = currentSkus.get(i);
                            if (current.getId().equals(sku.getId()) && !alreadyUsed.contains(i) &&
                                    current.getDiscountedPrice() == sku.getDiscountedPrice() &&
                                    current.getSelectedQuantity() == sku.getSelectedQuantity()) {
                                matches = true;
                                alreadyUsed.add(i);
                            }
                            else {
                                matches = false;
                            }
                        }

                        skusChanged = !matches;
                    }

                    final boolean finalSkusChanged = skusChanged;

                    getActivity().runOnUiThread(() -> applySimulation(values, quantities, finalSkusChanged, callback));

                    // Reached only when the whole response parsed, so the backoff starts over.
                    retryCount = 0;

                }
                catch(Exception e) {
                    // JSON errors retry the chain; any other exception only releases the callback.
                    if (e instanceof JSONException) {
                        AppUtils.noOp(body);
                        AppUtils.logDebug("T failed: " + e.getMessage());
                        fallbackRetry(callback);
                    }
                    else if (callback != null) {
                        callback.run();
                    }
                }

            }
        });
    }

    /**
     * Blocks further requests, drops any pending reshow of the totalizers, clears the Cart and
     * then resets the panel. The flag is set before cancelling so the cancelled callback cannot
     * restart anything.
     */
    public void emptyCart() {
        cartEmptied = true;
        if (simulateCartCall != null) {
            simulateCartCall.cancel();
        }

        lastInteractionTime = -1;
        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        Cart.getInstance().emptyCart(activity);
        resetTotalizers(activity);
    }

    /**
     * Each total shows "-" when its key is missing. Exceptions are printed and not rethrown, so
     * the callback at the end still runs.
     */
    private void applySimulation(@NonNull HashMap<String, Float> values, HashMap<String, Integer> quantities, boolean hasChanged, Runnable callback) {
        try {
            final Activity activity = getActivity();
            final Float total = values.get("Total");

            discountsText.setText(values.containsKey("Discounts") ? AppConfig.getDefaultConfig().formatCurrency(values
                    .get("Discounts")) : "-");
            subtotalText.setText(values.containsKey("Items") ? AppConfig.getDefaultConfig().formatCurrency(values
                    .get("Items")) : "-");
            taxesText.setText(values.containsKey("Tax") ? AppConfig.getDefaultConfig().formatCurrency(values
                    .get("Tax")) : "-");
            totalText.setText(AppConfig.getDefaultConfig().formatCurrency(total));

            final TextView minicartTotal = activity.findViewById(R.id.minicartTotal);
            minicartTotal.setText(AppConfig.getDefaultConfig().formatCurrency(total));

            onCartSizeChanged(activity, quantities.size());

            hideLoading();

            if (minimumCartValue > 0) {
                final ProgressBar minimumCartValueProgress = activity.findViewById(R.id.minimumMinicartValueProgress);
                // Example with a minimum of 120: a total of 60 gives 50%, which selects the low
                // drawable; 90 gives 75%, the middle one; 120 or more gives the full one.
                final int percentage = (int) (((double) total / minimumCartValue) * 100);
                final int progressStageId = percentage >= 100 ? R.drawable.minicart_progress_full : percentage < 75 ? R.drawable.minicart_progress_low : R.drawable.minicart_progress;

                minimumCartValueProgress.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(activity, progressStageId));
                Animation animation = new ProgressAnimation(minimumCartValueProgress, minimumCartValueProgress.getProgress(), percentage);
                animation.setDuration(300);
                minimumCartValueProgress.startAnimation(animation);
            }

            // With a minimum of 0 or -1, any non-negative total enables checkout.
            checkoutButton.setEnabled(total >= minimumCartValue);
            buyView.setEnabled(total >= minimumCartValue);

            minimumCartValueLayout.setVisibility(minimumCartValue > 0 ? View.VISIBLE : View.GONE);
            blankSeparator.setVisibility(minimumCartValue > 0 ? View.VISIBLE : View.GONE);
            minimumValueText.setText(getString(R.string.minimumCartValue, AppConfig.getDefaultConfig().formatCurrency(minimumCartValue)));

            // When the Cart reports its quantities changed, the badge and listener are refreshed
            // and the list is treated as changed.
            boolean needsToRefresh = Cart.getInstance().updateItemsQuantity(quantities);
            if (needsToRefresh && cartAdapter != null) {
                if (AppConfig.getDefaultConfig().isShowPriceDetail()) {
                    updateMinicartIcon();
                }
                listener.onCartUpdated();
                hasChanged = true;
            }

            // The list is rebuilt when a caller is waiting or the simulated SKUs differ from the
            // previous ones.
            if (callback != null || hasChanged)
                reloadCart();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.run();
        }
    }

    protected void hideLoading() {
        AppUtils.hideView(totalizersLoading);
    }

    /**
     * Without an activity the callback is released and no retry is scheduled. Otherwise the retry
     * is scheduled from the UI thread, so the Handler in retryLater uses the main looper.
     */
    protected void fallbackRetry(final Runnable callback) {
        Activity activity = getActivity();
        if (activity == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        activity.runOnUiThread(() -> {
            retryLater(callback);
        });
    }

    private void retryLater(final Runnable callback) {
        // Waits 1 second for counts 0 to 2, 3 seconds for 3 to 5 and 10 seconds above 5; the count
        // is raised only when the retry fires.
        int secondsToWait = retryCount > 5 ? 10 : (retryCount > 2 ? 3 : 1);

        new Handler().postDelayed(() -> retryCart(callback), secondsToWait * 1000);
    }

    private void retryCart(Runnable callback) {
        retryCount ++;

        // Restarts from the minimum-value request, not only the step that failed.
        updateCartWith(callback);
    }

    public void bindMinicart() {
        Activity activity = getActivity();
        // Looks the panel up in the activity's layout. Until this runs, refreshCart and
        // toggleMinicart return early, and runAfterCollapse cannot check the panel's visibility.
        minicartLayout = activity.findViewById(R.id.minicart);
    }

}
