/*
 * Shows one product and lets the user pick a SKU, set an amount and add it to the cart. onCreate
 * reads the identifiers, and onViewCreated binds views and calls loadProduct. Loading tries the
 * EAN, then the link, then the product id (only while CheckoutState asks for it), and otherwise
 * uses the product held in CheckoutState or a stored one. A found product reaches bindProduct,
 * which fills the page and ends in setupSku. Variation choices feed selectedVariations,
 * selectSkuFromVariations picks the matching SKU, and updateSkuDisplay sets selectedSku and the
 * buy button that addToCart depends on.
 */
package com.dalnetia.vtex.fragments;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.adapters.SelectorItemAdapter;
import com.dalnetia.vtex.animation.HeightAnimation;
import com.dalnetia.vtex.callbacks.ProductListener;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.ScrollListener;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Promotion;
import com.dalnetia.vtex.models.SelectorItem;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.views.ObservableScrollView;
import com.dalnetia.vtex.views.ProductDetailLayout;
import com.dalnetia.vtex.views.ProductPricesAndPromosLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public abstract class ProductPageFragment extends BackHandledFragment {
    private String productId;
    private String productLink;
    /**
     * EAN from the "pe" argument. When set, it takes priority over the link and id in
     * loadProductWith, and ErrorMessageRunnable checks it to pick its message.
     */
    String productEan;
    /**
     * Set on the UI thread by ProductFoundRunnable and reloadData, and null until a load succeeds.
     * bindProduct returns early while it is null, and the helpers it calls need it set.
     */
    Product product;
    /**
     * The SKU that buying acts on. Only updateSkuDisplay with displayOnly false assigns it, so it
     * stays null while the chosen variations match no SKU.
     */
    protected Sku selectedSku = null;
    /**
     * SKU id to preselect in bindProduct. An id not found on the product falls back to the default
     * SKU.
     */
    protected String selectedSkuId;
    /**
     * Amount added to the cart. The add and subtract handlers keep it at 1 or more, bindProduct
     * resets it to 1, and onPause saves it.
     */
    private int quantity = 1;
    private ProductPricesAndPromosLayout pricesAndPromosLayout;
    private TextView brandText, quantityText, titleText;
    protected TextView refIdText;
    protected View slashSeparator;
    private ProductDetailLayout detailLayout;
    private LinearLayout addedLayout;
    AnimationAdapter relatedAdapter;
    private LinearLayout footerLayout;
    private View buyButton;
    private ImageView subtractButton;
    private LinearLayout itemSelectorOverlay;
    private TextView itemSelectorText;
    private ListView itemSelectorList;
    private SelectorItemAdapter itemSelectorAdapter;
    /**
     * All distinct values per variation name, collected in setupVariations and offered by the
     * selector overlay.
     */
    protected HashMap<String, List<String>> variationValues;
    /**
     * Current value per variation name, where null means not chosen yet. selectSkuFromVariations
     * matches SKUs against every entry.
     */
    protected HashMap<String, String> selectedVariations;
    /**
     * Stays -1 in this class, so onItemClick treats every tapped position as a new choice.
     */
    private int selectedItemIndex = -1;
    /**
     * Animation guards. overlayClosing and addAnimating stop overlapping runs, footerExpanding and
     * footerCollapsing let each footer animation start once per direction change, and
     * socialWrapperShown tracks the share row's current state.
     */
    private boolean overlayOpen = false, overlayClosing = false, addAnimating = false, footerExpanding = false, footerCollapsing = true, socialWrapperShown = true;
    ObservableScrollView productScroll;
    /**
     * Alpha for the disabled subtract button, read from a dimen resource in onViewCreated.
     */
    private float disabledAlpha;

    protected void setBuyEnabled(boolean enabled) {
        buyButton.setEnabled(enabled);
        // A disabled buy button is drawn at half alpha.
        buyButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void updateQuantityText(int q) {
        // Before any SKU is selected, the default SKU decides the format.
        Sku sku = selectedSku == null ? getDefaultSku() : selectedSku;

        // A weighed SKU shows weight text when facets are shown; otherwise the plain count is
        // shown, so q = 3 gives "3".
        quantityText.setText(AppConfig.getInstance().isShowFacets() && sku.hasWeight() ?
                sku.getWeightFormatted(q) :
                String.valueOf(q));
    }

    private void setBestPriceText(final String bestPrice) {
        pricesAndPromosLayout.setProductBestPriceText(bestPrice);
    }

    private void  setListPriceText(final String listPrice) {
        pricesAndPromosLayout.setListPriceText(listPrice);
    }

    private void showUnitPrice(String priceUnit) {
        String priceByUnit = getString(R.string.product_price_by_unit, priceUnit);
        pricesAndPromosLayout.setUnitPriceText(priceByUnit);
    }

    /**
     * Shows the spinner and loads the category list. CategoryLookupCallback then either hides the
     * spinner or goes on through RelatedFetchCallback and RelatedAdapterRunnable to build the
     * related list.
     */
    private void loadRelatedProducts(final View view) {
        view.findViewById(R.id.relatedProgress).setVisibility(View.VISIBLE);
        Category.getVtexCategories(getActivity(), new CategoryLookupCallback(this, view));
    }

    private void openItemSelector() {
        overlayOpen = true;
        AppUtils.showView(itemSelectorOverlay);
    }

    private void onOverlayClick(View v) {
        hideItemSelector();
    }

    private void onCloseOverlayClick(View v) {
        hideItemSelector();
    }

    /**
     * Builds the overlay list from one variation's values, marking the currently chosen value as
     * enabled. A tap stores the choice, reselects the SKU, updates the row's value text, and
     * closes the overlay.
     */
    private void showItemSelector(List<String> items, final String variation, final TextView valueView) {
        final ArrayList<SelectorItem> selectorItems = new ArrayList<>();
        for (String item : items) {
            SelectorItem s = new SelectorItem(item, "");
            if (item.equals(selectedVariations.get(variation))) {
                s.enabled = true;
            }
            selectorItems.add(s);

        }
        itemSelectorText.setText(variation);
        itemSelectorAdapter = new SelectorItemAdapter(selectorItems);
        itemSelectorList.setAdapter(itemSelectorAdapter);
        itemSelectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View clickedView, int position, long id) {
                if (position != selectedItemIndex) {
                    SelectorItem i = selectorItems.get(position);
                    // The new value goes into selectedVariations before selectSkuFromVariations
                    // runs, since that method reads the map.
                    selectedVariations.put(variation, i.name);
                    selectSkuFromVariations();
                    valueView.setText(i.name);
                }
                hideItemSelector();
            }
        });
        openItemSelector();
    }

    private void addToCart(View view) {
        // The checks run in order: no selected SKU or a disabled button, then a cart conflict,
        // then an express cart already at its limit. Each stops before any amount is touched.
        if (selectedSku == null || !buyButton.isEnabled()) {
            return;
        }

        if (!Cart.getInstance().isCompatible(selectedSku)) {
            showCartConflictDialog(true);
            return;
        }

        if (Cart.getInstance().isExpressModeCartLimitReachedOrExceeded()) {
            showExpressLimitDialog(false);
            return;
        }

        // The amount is set on the SKU before the cart methods read it.
        selectedSku.setSelectedQuantity(quantity);

        if (AppConfig.getInstance().isAddItemQuantityEnabled()) {
            // When the SKU's cart limit is exceeded, the limit dialog shows but the add still goes
            // ahead.
            if (Cart.getInstance().isSkuCartLimitExceeded(selectedSku)) {
                showCartLimitDialog();
            }
            int total = Cart.getInstance().addItemQuantity(selectedSku, getActivity());
            // A returned total below quantity means fewer units went in than asked. The express
            // dialog then shows only if the express limit is reached.
            if (total < quantity) {
                if (Cart.getInstance().isExpressModeCartLimitReached()) {
                    showExpressLimitDialog(true);
                }
            }
        } else {
            // If fewer units were added than asked, the express dialog shows when that limit is
            // reached, and the general cart-limit dialog shows otherwise.
            if (Cart.getInstance().addItem(selectedSku, getActivity()) < quantity) {
                if (Cart.getInstance().isExpressModeCartLimitReached()) {
                    showExpressLimitDialog(true);
                }  else {
                    showCartLimitDialog();
                }
            }
        }

        // The host is told about the change whether or not the full amount went in.
        shoppingActions.onCartChanged();

        // The added banner animates in, then out after 2500 ms. addAnimating stops a second run
        // from overlapping, and the delayed step returns if the views were destroyed in the
        // meantime.
        if (!addAnimating) {
            addAnimating = true;
            addedLayout.startAnimation(AppUtils.createAnimation(1, addedLayout, 300));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (addedLayout == null){
                        return;
                    }
                    addedLayout.startAnimation(AppUtils.createAnimation(4, addedLayout, 300));
                    addAnimating = false;
                }
            }, 2500);
        }
    }


    /**
     * Reads the amount back from the label, converting weight text to units for weighed SKUs.
     * Integer.parseInt throws if a plain label holds anything but digits.
     */
    private int getQuantity() {
        Sku sku = selectedSku == null ? getDefaultSku() : selectedSku;

        String q = quantityText.getText().toString();

        return AppConfig.getInstance().isShowFacets() && sku.hasWeight() ? sku.getQuantityFromWeight(q) : Integer.parseInt(q);
    }

    private void addToCartAfterDelivery(View view) {
        addToCart(view);
    }

    /**
     * Puts the key and value in an argument bundle only when both are non-null; otherwise the
     * fragment gets no arguments.
     */
    public static KeyValueFragment newInstance(String key, String value) {
        KeyValueFragment fragment = new KeyValueFragment();
        if (key != null && value != null) {
            Bundle args = new Bundle();
            args.putString(key, value);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Every bound view is dropped here. The delayed banner step and the scroll listener check
        // for these nulls.
        pricesAndPromosLayout = null;
        brandText = null;
        refIdText = null;
        slashSeparator = null;
        detailLayout = null;
        quantityText = null;
        titleText = null;
        addedLayout = null;
        relatedAdapter = null;
        footerLayout = null;
        buyButton = null;
        subtractButton = null;
        itemSelectorOverlay = null;
        itemSelectorAdapter = null;
        itemSelectorList = null;
        itemSelectorText = null;
        productScroll = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The posted runnables check this field and skip their UI work once it is null.
        shoppingActions = null;

        // Clear the child fragment manager through reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing field or denied access fails the detach with a RuntimeException.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (product != null) {
            // Saves the product with the selected SKU id (or null when none is selected) and the
            // current amount.
            product.save(getActivity(), selectedSku == null ? null : selectedSku.getId(), quantity);
        }
    }

    @Override
    public void onViewCreated(final View root, final Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        bindViews(root);

        TypedValue tv = new TypedValue();
        // Resolves references (the true argument) and reads the dimen as a float.
        getResources().getValue(R.dimen.subtractQuantityButtonDisabledAlpha, tv, true);
        disabledAlpha = tv.getFloat();

        // Called with no null check, so shoppingActions must be set by the time the view is
        // created.
        shoppingActions.onScreenShown("PRODUCT");

        root.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides itself and runs the same load again through a new
                // ProductLoadCallback.
                v.setVisibility(View.GONE);
                loadProduct(root);
            }
        });

        root.findViewById(R.id.productNotFound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shoppingActions != null) {
                    shoppingActions.onOpenSearchOverlay();
                }
            }
        });

        loadProduct(root);
    }

    protected void showPromotionLabel(String promotionLabel) {
        pricesAndPromosLayout.setPromotionFooterText(promotionLabel);
    }

    /**
     * Must run before any method that uses these fields; onViewCreated calls it first.
     */
    public void bindViews(View root) {
        refIdText = root.findViewById(R.id.productRefId);
        slashSeparator = root.findViewById(R.id.slash_separator);
        quantityText = root.findViewById(R.id.productQuantity);
        brandText = root.findViewById(R.id.productBrand);
        addedLayout = root.findViewById(R.id.productAdded);
        detailLayout = root.findViewById(R.id.productDetailLayout);
        pricesAndPromosLayout = root.findViewById(R.id.productPricesAndPromosLayout);
        titleText = root.findViewById(R.id.productTitle);
        footerLayout = root.findViewById(R.id.productFooter);
        buyButton = root.findViewById(R.id.buy);
        subtractButton = root.findViewById(R.id.subtractQuantity);
        itemSelectorOverlay = root.findViewById(R.id.itemSelectorOverlay);
        itemSelectorList = root.findViewById(R.id.itemSelectorList);
        itemSelectorText = root.findViewById(R.id.itemSelectorText);
        productScroll = root.findViewById(R.id.productScroll);
    }

    public void onAddClick(View view) {
        // Adds one to the amount read from the label. Going from 1 to 2 enables the subtract
        // button and fades it to full alpha.
        updateQuantityText(quantity =  getQuantity() + 1);

        if (quantity == 2) {
            subtractButton.setEnabled(true);
            AppUtils.fadeTo(subtractButton, disabledAlpha, 1.0f, 350);
        }
    }

    public void onBuyClick(final View view) {
        // For a cross-delivery SKU, the add waits for the dialog's confirmation callback;
        // otherwise it happens at once.
        if (selectedSku.hasCrossDelivery()) {
            AppUtils.showCrossDeliveryDialog(getActivity(), true, () -> addToCartAfterDelivery(view));
        } else {
            addToCart(view);
        }
    }

    public void resetFavourite() {
        View view = getView();

        // Returns when the view is gone, since the icon lives in it.
        if (view == null) {
            return;
        }

        ImageView imageView = view.findViewById(R.id.favourite);
        imageView.setImageResource(R.drawable.favourite_inactive);
        AppUtils.animateTap(imageView);
    }

    public void onSubtractClick(View view) {
        // The amount never drops below 1: Math.max(2 - 1, 1) = 1 and Math.max(1 - 1, 1) = 1. At 1,
        // the button is disabled and faded to the disabled alpha.
        updateQuantityText(quantity = Math.max(getQuantity() - 1, 1));
        view.setEnabled(quantity > 1);

        if (quantity <= 1) {
            AppUtils.fadeTo(subtractButton, 1.0f, disabledAlpha, 350);
        }
    }

    @Override
    public void refreshData(){
        // Only the related list is refreshed; the adapter is null before it is built and after the
        // view is destroyed.
        if (this.relatedAdapter != null) {
            this.relatedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handlesBackPress() {
        // Back closes an open variation selector and consumes the press; otherwise the press is
        // left to the host.
        if (overlayOpen){
            hideItemSelector();
            return true;
        }
        return false;
    }

    @Override
    public void reloadData() {
        // Fetches the product again by id and reapplies its default SKU on the UI thread. Network
        // failures and JSON errors are ignored, which leaves the page as it was.
        if (product == null) {
            return;
        }

        final View view = getView();

        CatalogApi.searchByProductId(getActivity(), product.getId(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) {
                    return;
                }

                try {
                    final ArrayList<Product> products = CatalogApi.parseProductsJson(response.body().string(), null, true);

                    getActivity().runOnUiThread(() -> {
                        // An empty result keeps the current product and shows its default SKU as
                        // out of stock.
                        if (!products.isEmpty()) {
                            product = products.get(0);

                            Sku sku = getDefaultSku();

                            updateSku(sku);

                        } else {
                            // No product returned: mark the default SKU as out of stock.
                            Sku sku = getDefaultSku();
                            sku.setStock(0);
                            updateSku(sku);
                        }
                    });

                } catch (JSONException ignored) {}
            }
        });

        // Related products reload right away, without waiting for the product response.
        if (view != null) {
            loadRelatedProducts(view);
        }
    }

    /**
     * Wires the page's buttons to their handlers. The related header toggles the related slider;
     * on expand, it refreshes the list's adapter and scrolls the page to the slider's top.
     */
    public void setupClickListeners(final View root) {
        buyButton.setOnClickListener(this::onBuyClick);

        root.findViewById(R.id.addQuantity).setOnClickListener(this::onAddClick);
        root.findViewById(R.id.subtractQuantity).setOnClickListener(this::onSubtractClick);
        root.findViewById(R.id.closeOverlay).setOnClickListener(this::onCloseOverlayClick);
        itemSelectorOverlay.setOnClickListener(this::onOverlayClick);
        root.findViewById(R.id.share).setOnClickListener(this::onShareClick);

        View toList = root.findViewById(R.id.toList);
        toList.setVisibility(View.VISIBLE);
        toList.setOnClickListener(this::onAddToListClick);

        root.findViewById(R.id.relatedWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final RelativeLayout layout = root.findViewById(R.id.relatedSliderWrapper);

                final ImageView arrowDown = root.findViewById(R.id.arrowDownRelated);

                // The slider's visibility decides the direction: GONE expands it, anything else
                // collapses it.
                if (layout.getVisibility() == View.GONE) {
                    arrowDown.setEnabled(true);
                    AppUtils.expandWithCallback(layout, 300, new ResultCallback2() {
                        @Override
                        public void run(Object arg) {
                            RecyclerView list = root.findViewById(R.id.related);
                            RecyclerView.Adapter adapter = list.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            AppUtils.animateScrollY(productScroll, layout.getTop(), 300);
                        }

                        @Override
                        public void run(Object arg1, Object arg2) {
                        }

                    });
                } else {
                    arrowDown.setEnabled(false);
                    AppUtils.collapse(layout, 300);
                }
            }
        });
    }

    private void onShareClick(View view) {
        AppUtils.animateTap(view);
        AppUtils.shareProduct(getActivity(), product);
    }

    private void onAddToListClick(View view) {
        AppUtils.animateTap(view);
        // Always adds the product's first SKU to the list, whichever SKU is selected.
        shoppingActions.onAddToList(product.getSku(0).getId(), "ORDERS");
    }

    /**
     * Shows the active icon if the product is already a favourite. Each tap flips the stored
     * state, swaps the icon, and reports the new state to the host.
     */
    public void setupFavouriteButton(View root) {
        final ImageView favouriteButton = root.findViewById(R.id.favourite);

        if (FavouritesFragment.isFavourite(getActivity(), product.getId())){
            favouriteButton.setImageResource(R.drawable.favourite_active);
            AppUtils.animateTap(favouriteButton);
        }

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean isFavourite = FavouritesFragment.isFavourite(getActivity(), product.getId());
                final int resource = (isFavourite) ? R.drawable.favourite_inactive : R.drawable.favourite_active;

                if (isFavourite) {
                    FavouritesFragment.removeFavourite(getActivity(), product.getId());
                } else {
                    FavouritesFragment.addFavourite(getActivity(), product.getId());
                }

                favouriteButton.setImageResource(resource);

                shoppingActions.onFavouriteChanged(!isFavourite);

                AppUtils.animateTap(view);
            }
        });
    }

    /**
     * Only bindProduct reads this, so it must be set before the product is bound.
     */
    public void setSelectedSkuId(String skuId) {
        selectedSkuId = skuId;
    }

    /**
     * Hook for subclasses. It is called with the first SKU when variations exist, and with each
     * in-stock SKU that updateSkuDisplay shows.
     */
    public void onSkuSelected(Sku selectedSku) {}

    /**
     * On each scroll, two thresholds are checked against y. Above the title's bottom minus 15 px
     * the footer collapses, otherwise it expands. Above topWrapper's bottom minus 144 dp the share
     * row shows, otherwise it hides.
     */
    public void setupScrollListener(final View root) {
        final LinearLayout topWrapper = root.findViewById(R.id.topWrapper);
        final LinearLayout socialWrapper = root.findViewById(R.id.socialWrapper);

        final float socialWrapperLimit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144, getResources().getDisplayMetrics());

        this.productScroll.setScrollViewListener(new ScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Only downward scrolls are reported to the back handler.
                if (y > oldy) {
                    backHandler.onScrollDown();
                }

                if (topWrapper == null || titleText == null || socialWrapper == null) {
                    return;
                }

                final Rect scroll = new Rect();
                scrollView.getDrawingRect(scroll);

                final float socialWrapperThreshold = topWrapper.getY() + topWrapper.getHeight() - socialWrapperLimit;
                final float titleWrapperThreshold = titleText.getY() + titleText.getHeight() - 15;

                // Clearing the opposite flag before each call lets the next direction change
                // animate, while repeats in the same direction are skipped. For example,
                // collapseFooter sets footerCollapsing, and only the expand branch clears it.
                if (titleWrapperThreshold > y) {
                    footerExpanding = false;
                    collapseFooter();
                } else {
                    footerCollapsing = false;
                    expandFooter();
                }

                if (socialWrapperThreshold > y) {
                    showSocialWrapper(socialWrapper);
                } else {
                    hideSocialWrapper(socialWrapper);
                }
            }
        });
    }

    /**
     * Picks the first SKU, in product order, whose values match every entry of selectedVariations.
     * A null entry matches only a SKU with no value for that variation. With no match, selectedSku
     * keeps its previous value.
     */
    protected void selectSkuFromVariations(){
        int skuListSize = product.getSkuListSize();

        for (int i = 0; i < skuListSize; i++) {
            final Sku sku = product.getSku(i);
            boolean match = true;

            for (Map.Entry<String, String> entry : selectedVariations.entrySet()) {
                // Values are compared by content, so equal values parsed for different SKUs match.
                if (!TextUtils.equals(sku.getVariationValue(entry.getKey()), entry.getValue())) {
                    match = false;
                }
            }

            // The break keeps the earliest match when several SKUs share the same values.
            if (match) {
                updateSku(sku);
                break;
            }
        }
    }

    protected void setupVariations(View root, Sku firstSku) {
        // The variation names of the first SKU decide which rows appear; values come from all
        // SKUs.
        String[] variations = firstSku.getVariations();
        LinearLayout skuSelectorWrapper = root.findViewById(R.id.skuSelectorWrapper);

        for (final String variation : variations) {
            final List<String> values = new ArrayList<>();
            for (Sku sku : product.getSkus()) {
                String value = sku.getVariationValue(variation);
                // Distinct non-null values are kept in first-seen order.
                if (value != null && !values.contains(value)) {
                    values.add(value);
                }
                // The prefetch runs once per SKU per variation, so 2 variations and 3 SKUs make 6
                // fetch calls.
                if (AppConfig.getInstance().isImagePrefetchEnabled()) {
                    Picasso.with(getActivity()).load(sku.getMainImage(450,450)).fetch();
                }
            }

            variationValues.put(variation, values);
            // A variation with exactly one value is preselected; one with several starts unset.
            selectedVariations.put(variation, values.size() == 1 ? values.get(0) : null);

            // A row is added when there is only one variation, or when this one has more than one
            // value. For example, with 2 variations a single-valued one gets no row but stays
            // preselected.
            if (variations.length > 1 && values.size() > 1 || variations.length == 1) {
                final LinearLayout variationSelectorLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_sku_selector, skuSelectorWrapper, false);
                ((TextView) variationSelectorLayout.findViewById(R.id.skuSelectorText)).setText(variation);
                variationSelectorLayout.setTag(variation);

                if (values.size() == 1) {
                    ((TextView) variationSelectorLayout.findViewById(R.id.skuSelectorValue)).setText(values.get(0));
                }

                variationSelectorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String variationName = v.getTag().toString();
                        showItemSelector(variationValues.get(variationName), variationName, (TextView) v.findViewById(R.id.skuSelectorValue));
                    }
                });

                skuSelectorWrapper.addView(variationSelectorLayout);
            }
        }

        // Runs once all values are in, so a product where every variation has one value gets its
        // SKU selected here.
        selectSkuFromVariations();
    }

    protected void setupSku(View view, Sku firstSku) {
        // Fresh maps on each bind, so values from an earlier product do not carry over.
        variationValues = new HashMap<>();
        selectedVariations = new HashMap<>();

        // Buying stays off until a SKU is really selected.
        setBuyEnabled(false);

        if (firstSku.getVariations() == null) {
            updateSku(firstSku);

        } else {
            // With variations, the initial SKU is only displayed (displayOnly=true leaves
            // selectedSku and the buy button untouched); the actual selection comes from
            // selectSkuFromVariations.
            onSkuSelected(firstSku);
            updateSkuDisplay(firstSku, true);
            setupVariations(view, firstSku);
        }
    }

    /**
     * Adds a key and value row for each specification not listed in the tag filters. The section
     * is hidden when no row was added.
     */
    public void showSpecifications(View view, TreeMap<String, String> specifications) {
        int visibleCount = 0;

        // A null map fails this test, so nothing is added and the section is hidden.
        if (specifications instanceof TreeMap) {
            LinearLayout wrapper = view.findViewById(R.id.specifications);

            for (final Iterator<String> iterator = specifications.keySet().iterator(); iterator.hasNext(); ) {
                String specification = iterator.next();
                String value = specifications.get(specification);

                if (AppConfig.getInstance().getTagFilters().contains(specification)) {
                    continue;
                }

                LinearLayout specificationLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.sublayout_specification, wrapper, false);
                ((TextView) specificationLayout.findViewById(R.id.key)).setText(specification);
                ((TextView) specificationLayout.findViewById(R.id.value)).setText(value);

                // The entry at the end of the map gets no background.
                if (!iterator.hasNext()){
                    specificationLayout.setBackgroundResource(0);
                }

                wrapper.addView(specificationLayout);
                visibleCount++;

            }
        }

        view.findViewById(R.id.productSpecificationsWrapper).setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the page from product, using the SKU from selectedSkuId when found and the default SKU
     * otherwise.
     */
    protected void bindProduct(final View root) {
        if (product == null) {
            return;
        }

        Sku sku = null;

        if (selectedSkuId != null) {
            sku = getProduct().getSkuById(selectedSkuId);
        }

        if (sku == null) {
            sku = getDefaultSku();
        }

        AppUtils.logDebug("Product: " + product.getId());

        // The amount starts again at 1, in the label and in the field the cart reads.
        updateQuantityText(quantity = 1);
        subtractButton.setAlpha(disabledAlpha);

        if (quantity <= 1) {
            subtractButton.setEnabled(false);
        }

        // Promotions show only when the build flag is on and the SKU has current ones. A promotion
        // whose image setup throws NullPointerException is logged and skipped.
        if (BuildFlags.PROMOTIONS_ENABLED && sku.hasCurrentPromotions()) {
            detailLayout.showPromotion();

            if (sku.showPriceDiffPercentage()) {
                detailLayout.setHighlightTextViewText(sku.getPriceDiffPercentageFormatted(getActivity()));
            }

            final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // One pixel of bottom margin separates stacked promotion images.
                    params.setMargins(0, 0, 0, 1);

            for (Promotion promo : sku.getPromotionList()) {
                try {
                    ImageView img = new ImageView(getActivity());
                    img.setImageResource(promo.getPromotionImageResource());
                    img.setLayoutParams(params);
                    detailLayout.addPromotionView(img);
                } catch (NullPointerException exception) {
                    AppLogger.debug("PROMOTION ERROR", exception.toString());
                }
            }

            if (sku.hasLabelPromotion())
                showPromotionLabel(sku.getLabelName());
        }

        titleText.setText(product.getName());
        pricesAndPromosLayout.setProductTitleFooterText(product.getName());

        brandText.setText(product.getBrand());
        TextView description = root.findViewById(R.id.productDescription);
        // The description is parsed as HTML and shown as spannable text.
        description.setText(Html.fromHtml(product.getDescription()), TextView.BufferType.SPANNABLE);

        // A product without a description hides the whole description section.
        if (!product.hasDescription()) {
            root.findViewById(R.id.descriptionWrapper).setVisibility(View.GONE);
        }

        final View arrowDown = root.findViewById(R.id.arrowDownDescription);
        final View arrowDownSpec = root.findViewById(R.id.arrowDownSpec);

        arrowDown.setEnabled(false);
        arrowDownSpec.setEnabled(false);

        showSpecifications(root, product.getSpecifications());

        setupFavouriteButton(root);
        loadRelatedProducts(root);
        setupScrollListener(root);
        setupClickListeners(root);
        // setupSku runs last, after the views and listeners it relies on are wired.
        setupSku(root, sku);

        // Once the wrapper is shown, its callback hides the description section.
        AppUtils.showView(root.findViewById(R.id.productWrapper), new ResultCallback2() {
            @Override
            public void run(Object a) {
                View wrapper = root.findViewById(R.id.productDescriptionWrapper);
                wrapper.setVisibility(View.GONE);
            }

            @Override
            public void run(Object o1, Object o2) {
            }
        });

        // In express-only mode, buying is disabled when the default SKU has no express delivery,
        // overriding what setupSku set.
        if (AppConfig.getInstance().isExpressOnly() && !getDefaultSku().isExpressDeliverySupported()) {
            setBuyEnabled(false);
        }
    }

    public void updateSku(Sku sku) {
        updateSkuDisplay(sku, false);
    }

    /**
     * With displayOnly, selectedSku and the buy button are left as they are.
     */
    public void updateSkuDisplay(Sku sku, boolean displayOnly){
        // A null SKU changes nothing.
        if (sku != null) {
            if (!displayOnly) {
                selectedSku = sku;
            }

            if (sku.hasStock()) {
                if (!displayOnly) {
                    setBuyEnabled(true);
                }

                // Prices are formatted through callbacks that set the text.
                sku.getBestPriceFormatted(this::setBestPriceText);

                if (sku.showListPrice()) {
                    sku.getListPriceFormatted(this::setListPriceText);
                } else {
                    pricesAndPromosLayout.hideListPrice();
                }

                if (sku.showPriceDiffPercentage()) {
                    pricesAndPromosLayout.setHighlightText(sku.getPriceDiffPercentageFormatted(getActivity()));
                    detailLayout.setHighlightTextViewText(sku.getPriceDiffPercentageFormatted(getActivity()));
                } else {
                    pricesAndPromosLayout.hideHighlight();
                }

                // Without a unit price, the promotion footer is hidden.
                if (sku.showPriceByUnit()) {
                    sku.getPriceByUnitFormatted(this::showUnitPrice);
                } else {
                    pricesAndPromosLayout.hidePromotionFooter();
                }

                onSkuSelected(sku);

            } else {
                if (!displayOnly) {
                    setBuyEnabled(false);
                }

                // Out of stock replaces the price with a message and hides the list price and
                // highlight; onSkuSelected is not called.
                pricesAndPromosLayout.setProductBestPriceText(getResources().getString(R.string.outOfStock));
                pricesAndPromosLayout.hideListPrice();
                pricesAndPromosLayout.hideHighlight();
            }

            if(refIdText != null){
                String refId = sku.getRefId();

                refIdText.setText(refId);
                // The separator shows only when there is a reference id and its text view is
                // visible.
                slashSeparator.setVisibility(AppUtils.isNullOrEmpty(refId) || refIdText.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            // Images are cleared and reset to the first position before the SKU's set is loaded.
            detailLayout.clearImages();
            detailLayout.resetImagePosition();

            detailLayout.setImages(sku.getMainImage(), sku.getImages(500, 500));
        }
    }

    public void hideItemSelector() {
        // overlayOpen drops at once so back presses stop being consumed. overlayClosing keeps a
        // second hide from starting until the hide callback clears it.
        overlayOpen = false;

        if (!overlayClosing) {
            overlayClosing = true;
            AppUtils.hideView(itemSelectorOverlay, new ResultCallback2() {
                @Override
                public void run(Object a) {
                    overlayClosing = false;
                }

                @Override
                public void run(Object o1, Object o2) {
                }
            });
        }
    }

    public void hideSocialWrapper(View socialWrapper) {
        // Toggles only on a state change, so repeated scrolls start no extra animations.
        if (socialWrapperShown) {
            socialWrapperShown = false;
            AppUtils.hideView(socialWrapper, 150);
        }
    }

    public void showSocialWrapper(View socialWrapper) {
        if (!socialWrapperShown) {
            AppUtils.showView(socialWrapper);
            socialWrapperShown = true;
        }
    }

    public void collapseFooter() {
        if (footerCollapsing) {
            return;
        }

        footerCollapsing = true;

        // The height change passed is collapsed minus expanded, a negative value, with the
        // expanded height; expandFooter passes the mirror of these values.
        int collapsedHeight = (int) getResources().getDimension(R.dimen.productFooterHeight);
        int expandedHeight =  (int) getResources().getDimension(R.dimen.productFooterHeightExpanded);
        Animation a = new HeightAnimation(footerLayout, collapsedHeight - expandedHeight, expandedHeight);

        a.setDuration(300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0){
            }
        });

        // The title footer hides as the footer shrinks.
        pricesAndPromosLayout.hideTitleFooter();
        footerLayout.startAnimation(a);
    }
    public void expandFooter() {
        if (footerExpanding) {
            return;
        }

        footerExpanding = true;

        int expandedHeight =  (int) getResources().getDimension(R.dimen.productFooterHeightExpanded);
        int collapsedHeight =  (int) getResources().getDimension(R.dimen.productFooterHeight);

        Animation a = new HeightAnimation(footerLayout, expandedHeight - collapsedHeight, collapsedHeight);
        a.setDuration(300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0){
            }
        });

        // The title footer is collapsed as the footer grows.
        pricesAndPromosLayout.collapseTitleFooter();
        footerLayout.startAnimation(a);
    }

    /**
     * Subclasses may override this. Here it is the first SKU, so it needs a loaded product with at
     * least one SKU.
     */
    protected Sku getDefaultSku(){
        return product.getSku(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys leave the fields null, and loadProductWith then falls through to the held
        // or stored product.
        if (getArguments() != null) {
            productId = getArguments().getString("pi", null);
            productLink = getArguments().getString("pl", null);
            productEan = getArguments().getString("pe", null);
            AppUtils.logDebug("Pl: " + productLink);
            AppUtils.logDebug("Pe: " + productEan);
            AppUtils.logDebug("Pi: " + productId);
        }
    }

    public Product getProduct(){
        return product;
    }

    public void loadProduct(View view) {
        loadProductWith(new ProductLoadCallback(this, view));
    }

    /**
     * Uses exactly one source, in this order: EAN, link, id (only while CheckoutState's
     * fetch-by-id flag is on), then the held or stored product. Network callbacks run off the UI
     * thread, so the listener must post its UI work, as ProductLoadCallback does.
     */
    public void loadProductWith(final ProductListener callback) {
        if (productEan != null) {
            shoppingActions.onLoadStarted();

            CatalogApi.searchByEan(getActivity(), productEan, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ArrayList<Product> products = CatalogApi.parseProducts(response.body().string());

                    if (!products.isEmpty()) {
                        Product product = products.get(0);
                        // Found products are kept in CheckoutState so a later load with no
                        // identifiers can reuse them.
                        CheckoutState.getInstance().setProduct(product);
                        analytics.onEanFound(productEan);

                        if (callback != null) {
                            callback.onProductFound(product);
                        }
                    } else {
                        analytics.onEanNotFound(productEan);

                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }
                }
            });

        } else if (productLink != null) {
            shoppingActions.onLoadStarted();

            CatalogApi.fetchProductPage(getActivity(), productLink, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ArrayList<Product> products = CatalogApi.parseProducts(response.body().string());

                    if (!products.isEmpty()) {
                        Product product = products.get(0);
                        CheckoutState.getInstance().setProduct(product);
                        // Unlike the EAN branch, the listener is called here without a null check.
                        callback.onProductFound(product);
                    } else {
                        callback.onNotFound();
                    }
                }
            });

        } else if (productId != null && CheckoutState.getInstance().isFetchProductById()) {
            shoppingActions.onLoadStarted();

            CatalogApi.searchByProductId(getActivity(), productId, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ArrayList<Product> products = CatalogApi.parseProducts(response.body().string());

                    if (!products.isEmpty()) {
                        Product product = products.get(0);
                        CheckoutState.getInstance().setProduct(product);
                        callback.onProductFound(product);
                    } else {
                        callback.onNotFound();
                    }
                }
            });

        } else {
            Product product = CheckoutState.getInstance().getProduct();
            // Clearing the flag stops later loads from fetching by id until onSelectProduct sets
            // it again.
            CheckoutState.getInstance().setFetchProductById(false);

            if (product != null) {
                callback.onProductFound(product);
            } else {
                Product.restore(getActivity(), new ResultCallback2() {
                    @Override
                    public void run(Object arg) {
                        // No product comes back when none was stored or it is no longer sold.
                        if (arg != null) {
                            callback.onProductFound((Product) arg);
                        } else {
                            callback.onNotFound();
                        }
                    }

                    @Override
                    public void run(Object o1, Object o2) {
                    }
                });
            }
        }
    }

    /**
     * Searches with the given parameters and passes the parsed list, built with the current
     * product's id, to the callback. A failed request is ignored and the callback never runs.
     */
    final void fetchCategoryProducts(HashMap<String, String> params, final ResultCallback2 callback) {
        CatalogApi.search(getActivity(), null, params, 1, 24, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ArrayList<Product> list = CatalogApi.parseProductList(response.body().string(), product.getId());
                callback.run(list);
            }
        });
    }
}
