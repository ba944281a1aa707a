package com.dalnetia.vtex.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CartCompatibilityManager;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.DeviceId;
import com.dalnetia.vtex.helpers.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton cart: the items map is keyed by sku id and keeps insertion order, which
 * fixes the order of getItemByPosition, of the saved JSON array and of the checkout URL
 * parameters.
 */
public class Cart {

    private static final String CART_SIMULATION_URL = "https://front.commerce.example/api/2/cart/simulate";
    private static final String MINVALUE_URL = "https://front.commerce.example/api/2/cart/minvalue";
    private static final String PREFS_NAME = "cart";
    private static final Cart instance = new Cart();

    private Store store = AppConfig.getDefaultConfig().getStore();
    private double total = 0.00;
    private int totalItems = 0;
    /**
     * Holds internal copies of the skus added, so later changes to a caller's Sku do not change
     * cart quantities.
     */
    private LinkedHashMap<String, Sku> items = new LinkedHashMap<>();
    /**
     * The strongest compatibility among the items in the cart, or null when there is none. New
     * candidates replace it only when isReplacedBy says so.
     */
    private CartCompatibility cartCompatibility;

    /**
     * Add an item to cart.
     *
     * Quantity of item to add is taken from sku property selectedQuantity.
     * @param sku Item to add.
     * @param handleQuantity Increase quantity by one when item already exists.
     * @param refreshExisting Add sku selected quantity when item already exists.
     * @param ignoreExpressModeLimit Allow adding item even if express mode cart limit has been reached.
     * @return Quantity of sku added to cart.
     */
    private int addItem(Sku sku, boolean handleQuantity, boolean refreshExisting, boolean ignoreExpressModeLimit) {

        // A sku without stock is never added or changed, and the caller gets 0.
        if (!sku.hasStock()) {
            return 0;
        }

        String skuId = sku.getId();
        Sku addedSku = items.get(skuId);
        if (addedSku == null) {

            // The express limit is checked only for skus not yet in the cart. Existing lines are
            // clamped further down instead.
            if(!ignoreExpressModeLimit && getInstance().isExpressModeCartLimitReachedOrExceeded())
                return 0;

            if (com.dalnetia.vtex.BuildFlags.COMPATIBILITY_ENABLED) {
                CartCompatibility compatibility = CartCompatibilityManager.getInstance().resolveCompatibility(sku, false);
                // The first item sets the cart compatibility. Later items only replace it when the
                // current one reports it is replaced by theirs.
                if (cartCompatibility == null || cartCompatibility.isReplacedBy(compatibility)) {
                    cartCompatibility = compatibility;
                }
            }

            // A new line always starts with at least one unit, so a selected quantity of 0 means
            // "add one".
            if (sku.getSelectedQuantity() == 0)
                sku.setSelectedQuantity(1);

            // Copies the sku so that the clamping below and later quantity changes stay inside the
            // cart.
            Sku internalSku = new Sku(sku);

            // Clamps the quantity to the per-sku cart limit. Because the sku is new, the limit is
            // compared against 0 units already in the cart.
            if(isSkuCartLimitExceeded(sku))
                internalSku.setSelectedQuantity(sku.getCartLimit());

            if (!ignoreExpressModeLimit && isExpressModeCartLimitExceeded(internalSku)) {
                // Fills the line only up to the express capacity that is left. For example, with an
                // express unit limit of 10 and 7 units used, 3 units remain.
                int remainingUnits = AppConfig.getDefaultConfig().getExpressUnitLimit() - getTotalQuantityForExpressMode();
                if (sku.hasWeight()) {
                    // For weighed skus, the remaining express units are converted back into a sku
                    // quantity.
                    remainingUnits = internalSku.getQuantityFromExpressModeUnits(remainingUnits);
                }
                internalSku.setSelectedQuantity(remainingUnits);
            }

            items.put(skuId, internalSku);
            return internalSku.getSelectedQuantity();
        }

        if (handleQuantity) {

            // This path adds exactly one unit, and only when neither the per-sku limit nor the
            // express limit would be passed.
            if(!isSkuCartLimitExceeded(sku,1) && (!isExpressModeCartLimitExceeded(sku,1) || ignoreExpressModeLimit))
                addedSku.increaseSelectedQuantity();

        } else {

            if (refreshExisting) {

                // Here the sku's selected quantity is a delta and may be negative, as with
                // decreaseItemQuantity and subtractItemQuantity. The clamps below apply only to
                // positive deltas.
                int quantityToAdd = sku.getSelectedQuantity();

                if (quantityToAdd > 0 && isSkuCartLimitExceeded(sku,quantityToAdd))
                    quantityToAdd = sku.getCartLimit() - addedSku.getSelectedQuantity();

                if (quantityToAdd > 0 && !ignoreExpressModeLimit && isExpressModeCartLimitExceeded(sku,quantityToAdd)) {
                    // Reduces the delta to the express units that are left, converted back to a
                    // quantity for weighed skus.
                    quantityToAdd = AppConfig.getDefaultConfig().getExpressUnitLimit() - getTotalQuantityForExpressMode();
                    if (sku.hasWeight()) {
                        quantityToAdd = addedSku.getQuantityFromExpressModeUnits(quantityToAdd);
                    }
                }

                addedSku.addSelectedQuantity(quantityToAdd);

            } else {

                // In this mode the sku's quantity is a target, not a delta. The line only grows,
                // and a smaller target leaves it unchanged.
                if (addedSku.getSelectedQuantity() < sku.getSelectedQuantity()) {

                    // Only the difference to the target is added. For example, with a target of 6
                    // and 2 units in the cart, 4 are added before clamping.
                    int quantityToAdd = sku.getSelectedQuantity() - addedSku.getSelectedQuantity();

                    if (isSkuCartLimitExceeded(sku, quantityToAdd))
                        quantityToAdd = sku.getCartLimit() - addedSku.getSelectedQuantity();

                    if (!ignoreExpressModeLimit && isExpressModeCartLimitExceeded(sku,quantityToAdd)) {
                        quantityToAdd = AppConfig.getDefaultConfig().getExpressUnitLimit() - getTotalQuantityForExpressMode();
                        if (sku.hasWeight()) {
                            quantityToAdd = addedSku.getQuantityFromExpressModeUnits(quantityToAdd);
                        }
                    }

                    addedSku.addSelectedQuantity(quantityToAdd);
                }

            }

        }

        // Returns the resulting quantity of the whole line, not just the amount added by this
        // call.
        return addedSku.getSelectedQuantity();
    }

    public static Cart getInstance() {
        return instance;
    }

    /**
     * A weighed sku counts as ceil(weight / configured unit weight) express units. For example, a
     * weight of 2500 with a unit weight of 1000 counts as 3 units. Other skus count one unit per unit of
     * quantity.
     */
    private int getItemQuantityForExpressMode(Sku sku) {
        return sku.hasWeight()
                ? (int) Math.ceil(sku.getSelectedWeight() / AppConfig.getDefaultConfig().getExpressUnitWeight())
                : sku.getSelectedQuantity();
    }

    private int getTotalQuantityForExpressMode() {
        int count = 0;
        for (Sku item : items.values()) {
            count += getItemQuantityForExpressMode(item);
        }
        return count;
    }

    /**
     * Recomputes the cart compatibility from scratch after a removal, using the same replacement
     * rule as addItem. An empty cart resets it to null.
     */
    private void refreshCompatibility() {
        CartCompatibility compatibility = null;
        for (Sku item : items.values()) {
            CartCompatibility current = CartCompatibilityManager.getInstance().resolveCompatibility(item, false);
            if (compatibility == null || compatibility.isReplacedBy(current)) {
                compatibility = current;
            }
        }
        cartCompatibility = compatibility;
    }

    /**
     * Add sku selected quantity to cart item quantity.
     * @param sku Sku to add.
     * @param context App context.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int addItemQuantity(Sku sku, Context context) {
        return addItemQuantity(sku, context, false);
    }

    /**
     * Change quantity of item.
     *
     * @param skuId Id of item to modify.
     * @param quantity New quantity of item.
     * @param context App context.
     */
    public void changeItemQuantity(String skuId, int quantity, Context context) {
        // Ids not in the cart are ignored, and nothing is saved in that case. No stock or limit
        // checks are applied to the new quantity.
        if(items.containsKey(skuId)){
            items.get(skuId).setSelectedQuantity(quantity);
            save(context);
        }
    }


    /**
     * Subtract 1 unit to cart item quantity.
     * @param sku Sku to subtract.
     * @param context App context.
     * @return Quantity of items remaining, 0 if an error occurred.
     */
    public int decreaseItemQuantity(Sku sku, Context context) {
        return addItemQuantity(sku, context, -1);
    }

    /**
     * Remove all the items.
     * @param context App context.
     */
    public void emptyCart(Context context) {
        items.clear();
        total = 0.00;
        totalItems = 0;
        // Clears the compatibility too, so the next item added sets it again.
        cartCompatibility = null;

        save(context);
    }

    /**
     * Filters a list of SKUs by cart compatibility.
     * SKUs already in cart pass directly.
     * Without a cart compatibility, the manager's default compatibility is used.
     * Fallback to no restriction when configured rules exclude everything.
     * @param skus List of SKUs to filter.
     * @return Filtered list of SKUs.
     */
    public List<Sku> filterByCompatibility(List<Sku> skus) {
        // Without a cart compatibility, the manager's food compatibility is the starting point.
        CartCompatibility compatibility = cartCompatibility != null
                ? cartCompatibility
                : CartCompatibilityManager.getInstance().getFoodCompatibility();
        List<Sku> filtered = filterByCompatibility(skus, compatibility);
        // The unrestricted retry happens only when the cart has no compatibility of its own. Once
        // the cart has one, an empty result is returned as it is.
        if (filtered.isEmpty() && !skus.isEmpty() && cartCompatibility == null) {
            filtered = filterByCompatibility(skus, null);
        }
        return filtered;
    }

    /**
     * @param products List of products.
     * @return Filtered list of main SKUs on products.
     */
    public List<Sku> filterCompatibleSkuList(List<Product> products) {
        List<Sku> skus = new ArrayList<>();
        for (Product product : products) {
            // Only each product's main sku is checked.
            skus.add(product.getMainSku());
        }
        return filterByCompatibility(skus);
    }

    /**
     * Obtain item by id.
     * @param skuId Id of item to obtain.
     * @return Sku object with specified id, null if not found.
     */
    public Sku getById(String skuId) {
        return items.get(skuId);
    }

    /**
     * Obtain item by position.
     * @param pos Position index.
     * @return Sku object in position specified, null if not found.
     */
    public Sku getItemByPosition(int pos) {
        Sku item = null;
        int i = 0;
        // Linear walk in insertion order. Returns null for a negative index or one past the end.
        for (Map.Entry<String, Sku> pair : items.entrySet() ){
            if (i == pos) {
                item = pair.getValue();
                break;
            }
            i++;
        }

        return item;
    }

    /**
     * Get cart items.
     * @return Copy of the map containing items in cart.
     */
    public LinkedHashMap<String, Sku> getItems() {
        // The copy is shallow: the Sku objects inside are the cart's own instances.
        return new LinkedHashMap<>(items);
    }

    /**
     * Get minimum cart value.
     * @param context App context.
     * @param callback Callback to run after request comes back.
     * @return Http call
     */
    public okhttp3.Call getMinimumCartValue(Context context, Callback callback) {
        // Headers are added to the map returned by the config. Query parameters are empty.
        HashMap<String,String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Content-type", "application/json");
        headers.put("Janis-Client", "storeclient");
        headers.put("cache-control", "no-cache");
        return HttpClient.get(MINVALUE_URL, new HashMap<String,String>(), headers, callback);
    }

    /**
     * Get store associated with current cart.
     * @return Store of the items in the cart.
     */
    public Store getStore() {
        return store;
    }

    /**
     * Get cart total.
     * @return Cart total.
     */
    public double getTotal() {
        return total;
    }

    /**
     * Get formatted cart total.
     * @return Formatted cart total.
     */
    public String getTotalFormatted() {
        return AppConfig.getDefaultConfig().formatCurrency(total);
    }

    /**
     * Get cart total items.
     * @return Cart total items.
     */
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Get cart url.
     * @param context App context.
     * @return Cart URL.
     */
    public String getUrl(Context context) {

        // In express-only mode, the checkout URL targets the express store of the cart's store;
        // null when that store has no express store.
        Store store = AppConfig.getDefaultConfig().isExpressOnly() ? getStore().getExpressStore() : getStore();
        // Falls back to the catalog base URL when the store has no base URL. The scheme is
        // stripped because it is set separately on the builder.
        String baseUrl = store != null && !AppUtils.isNullOrEmpty(store.getBaseUrl()) ? store.getBaseUrl() : CatalogApi.resolveBaseUrl();

        Uri.Builder builder = new Uri.Builder()
            .scheme("https")
            .authority(baseUrl.replace("https://", "").replace("http://", ""));

        String path = AppConfig.getDefaultConfig().getAddToCartPath();
        // A configured add-to-cart path replaces the default one.
        if (AppUtils.isNullOrEmpty(path)) {
            path = "/checkout/cart/add";
        }
        builder.path(path);
        builder.appendQueryParameter("utm_source", "app");
        // The device id is optional. If reading it fails with a runtime exception, utm_campaign is
        // left out.
        try {
            DeviceId deviceId = new DeviceId(context);
            String uuid = deviceId.getUuid();
            builder.appendQueryParameter("utm_campaign", uuid);
        } catch (RuntimeException ignored) {}
        if (!items.isEmpty()) {

            for (Map.Entry<String, Sku> pair: items.entrySet()) {

                Sku sku = pair.getValue();
                int quantity = sku.getSelectedQuantity();

                // Lines with a zero or negative quantity are skipped, and every line uses seller
                // "1".
                if (quantity > 0) {
                    builder.appendQueryParameter("sku", sku.getId());
                    builder.appendQueryParameter("qty", String.valueOf(quantity));
                    builder.appendQueryParameter("seller", "1");
                }
            }

        } else {

            // With nothing in memory, the saved cart is used instead. An empty or missing saved
            // value makes the JSON parsing fail, and the parse errors are swallowed.
            SharedPreferences prefs = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            JSONObject sku;
            try {

                JSONArray cart = new JSONArray(prefs.getString(PREFS_NAME, ""));

                if (cart.length() == 0) {
                    // An empty saved array yields no URL at all.
                    return null;
                }

                for (int i = 0; i < cart.length(); i++) {

                    sku = cart.getJSONObject(i);
                    int quantity = sku.getInt("quantity");

                    if (quantity > 0) {
                        builder.appendQueryParameter("sku", sku.getString("sku"));
                        builder.appendQueryParameter("qty", String.valueOf(quantity));
                        builder.appendQueryParameter("seller", "1");
                    }
                }

            } catch (JSONException e) {}

        }

        // These parameters use the store chosen above, so in express-only mode they come from the
        // express store. Without a store, as for the base URL above, they are left out.
        if (store != null) {
            builder.appendQueryParameter("storeId", store.getId());
            builder.appendQueryParameter("sc", store.getSalesChannel());
        }
        builder.appendQueryParameter("redirect", "true");

        return builder.build().toString();
    }

    /**
     * Add 1 unit to cart item quantity.
     * @param sku Sku to add.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int increaseItemQuantity(Sku sku) {

        Context context = CustomApplication.getInstance().getApplicationContext();
        // Adds one unit, or one new line, with express limits enforced. The cart is always saved
        // and tracked, even when nothing was added.
        int quantityAdded = addItem(sku, true, false, false);

        save(context);
        CustomApplication.getInstance().getAnalytics().onAddToCart(sku.getId(), sku.getName());

        return quantityAdded;
    }

    public boolean isCompatible(Sku sku) {
        // With compatibility disabled, or for a sku already in the cart, the answer is always
        // true.
        if (!com.dalnetia.vtex.BuildFlags.COMPATIBILITY_ENABLED || items.containsKey(sku.getId())) {
            return true;
        }
        // An empty cart, which has no compatibility, accepts any sku.
        return cartCompatibility == null || cartCompatibility.isCompatibleWith(CartCompatibilityManager.getInstance().findCompatibility(sku));
    }

    /**
     * @return true if cart is empty, false otherwise.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isExpressModeCartLimitExceeded(Sku sku){
        // A selected quantity of 0 is treated as one unit, matching how addItem adds new lines.
        return isExpressModeCartLimitExceeded(sku,sku.getSelectedQuantity() == 0 ? 1 : sku.getSelectedQuantity());
    }

    public boolean isExpressModeCartLimitExceeded(Sku sku, int quantity){
        Sku inCartSku = items.get(sku.getId());
        int maxUnits = AppConfig.getDefaultConfig().getExpressUnitLimit();
        // The express limit applies only in express-only mode with a positive unit limit.
        // Otherwise nothing is ever exceeded.
        if (!AppConfig.getDefaultConfig().isExpressOnly() || maxUnits <= 0) {
            return false;
        }

        int quantityDelta;
        // For weighed skus, the delta is the change in rounded-up express units, not the raw
        // quantity. Adding weight to a line already in the cart may cost no extra unit.
        if (sku.hasWeight()) {
            if (inCartSku != null) {
                int originalQuantity = getItemQuantityForExpressMode(inCartSku);
                Sku mergedSku = new Sku(inCartSku);
                mergedSku.setSelectedQuantity(inCartSku.getSelectedQuantity() + quantity);
                quantityDelta = getItemQuantityForExpressMode(mergedSku) - originalQuantity;
            } else if (sku.getSelectedQuantity() == quantity) {
                quantityDelta = getItemQuantityForExpressMode(sku);
            } else {
                Sku requestedSku = new Sku(sku);
                requestedSku.setSelectedQuantity(quantity);
                quantityDelta = getItemQuantityForExpressMode(requestedSku);
            }
        } else {
            quantityDelta = quantity;
        }

        // Strictly greater: filling the capacity exactly is allowed.
        return getTotalQuantityForExpressMode() + quantityDelta > maxUnits;
    }

    public boolean isExpressModeCartLimitExceeded() {
        return AppConfig.getDefaultConfig().isExpressOnly()
                && getTotalQuantityForExpressMode() > AppConfig.getDefaultConfig().getExpressUnitLimit();
    }

    public boolean isExpressModeCartLimitReached() {
        return AppConfig.getDefaultConfig().isExpressOnly()
                && getTotalQuantityForExpressMode() == AppConfig.getDefaultConfig().getExpressUnitLimit();
    }

    public boolean isExpressModeCartLimitReachedOrExceeded() {
        return AppConfig.getDefaultConfig().isExpressOnly()
                && getTotalQuantityForExpressMode() >= AppConfig.getDefaultConfig().getExpressUnitLimit();
    }

    public boolean isSkuCartLimitExceeded(Sku sku){
        return isSkuCartLimitExceeded(sku,sku.getSelectedQuantity() == 0 ? 1 : sku.getSelectedQuantity());
    }

    public boolean isSkuCartLimitExceeded(Sku sku, int quantity){
        Sku inCartSku = items.get(sku.getId());
        int inCartSkuQuantity = inCartSku != null ?inCartSku.getSelectedQuantity():0;
        // The per-sku limit is enforced only when stock display is on and the limit is non-zero. A
        // limit of 0 means no limit.
        return AppConfig.getDefaultConfig().isShowStock()
            && sku.getCartLimit() != 0 && inCartSkuQuantity+quantity > sku.getCartLimit();
    }

    /**
     * Similar to change item quantity but accepts a Sku object.
     *
     * @param sku Sku to add.
     * @param context App context.
     * @param quantity Difference in quantity of item.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int addItemQuantity(Sku sku, Context context, int quantity) {
        return addItemQuantity(sku, context, quantity, false);
    }

    /**
     * Runs only after switching into express-only mode, and drops every line that does not support
     * express delivery.
     */
    public void onExpressModeToggled(Context context) {
        if (!AppConfig.getDefaultConfig().isExpressOnly()) return;
        List<String> toRemove = new ArrayList<>();
        for (Sku sku : items.values()) {
            if (!sku.isExpressDeliverySupported()) {
                toRemove.add(sku.getId());
            }
        }
        for (String id : toRemove) {
           items.remove(id);
        }
        refreshCompatibility();
        save(context);
    }

    /**
     * Refresh all items in cart.
     * @param context App context.
     * @param callback Callback to run once cart is restored.
     */
    public void refresh(final Context context, final ResultCallback2 callback) {
        // Search requests are made in batches of 24 skus.
        int totalRequests = (int) Math.ceil((float)items.size() / 24);
        // One latch count per request sent, so the waiting thread resumes only after every batch
        // has answered or failed.
        final CountDownLatch responseCountDownLatch = new CountDownLatch(totalRequests);
        AppUtils.logDebug("Total Requests: " + totalRequests + " " + responseCountDownLatch.getCount());

        @SuppressWarnings("unchecked")
        final Set<String> ids = ((LinkedHashMap<String,Sku>)items.clone()).keySet();
        final List<String> errorMessages = new ArrayList<>();
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(okhttp3.Call httpCall, IOException e) {
                AppLogger.error("Cart", "An error occurred when searching products.", e);
                errorMessages.add(e.getMessage());
                responseCountDownLatch.countDown();
            }
            @Override
            public void onResponse(okhttp3.Call httpCall, Response response) throws IOException {
                // Updates prices and stock in place on the cart's own skus. Quantities are left
                // unchanged.
                if (response.isSuccessful()) {
                    ArrayList<Product> products = CatalogApi.parseProducts(response.body().string());
                    for (int x = 0; x < products.size(); x++) {
                        Product product = products.get(x);
                        ArrayList<Sku> skus = product.getSkus();
                        for (int y = 0; y < skus.size(); y++) {
                            Sku sku = skus.get(y);
                            Sku cartSku = items.get(sku.getId());
                            if (cartSku != null) {
                                cartSku.setBestPrice(sku);
                                cartSku.setListPrice(sku);
                                cartSku.setStock(sku.getStock());
                                ids.remove(cartSku.getId());
                            }
                        }
                    }
                } else {
                    errorMessages.add(response.message());
                }
                responseCountDownLatch.countDown();
            }
        };

        HashMap<String,String> params = new HashMap<>();
        StringBuilder filter = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, Sku> pair : items.entrySet()) {
            if (filter.length() > 0) filter.append(",");
            filter.append("skuId:").append(pair.getKey());

            // The filter is flushed as a request after every 24th item and at the last item, and
            // then reset for the next batch.
            if ((i + 1) % 24 == 0 || i == items.size() - 1) {
                params.put("fq", filter.toString());
                AppUtils.logDebug("Performing request: " + i + " " + params.size());

                CatalogApi.search(context,null, params,1, 24, httpCallback);
                filter.delete(0, filter.length());
                params.clear();
            }
            i++;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // Waits off the calling thread. The callback therefore runs on this worker
                    // thread, not on the caller's thread.
                    responseCountDownLatch.await();
                    success = true;
                    for(String id:ids){
                        Sku sku = items.get(id);
                        if (sku != null) {
                            // Skus that the catalog did not return get zero stock, so later adds
                            // through addItem refuse them.
                            sku.setStock(0);
                        }
                    }
                    AppUtils.logDebug("Ids Size: " + ids.size());
                    AppUtils.logDebug("Items Size: " + items.size());
                    for (String message : errorMessages) {
                        AppLogger.debug("Cart", "An error occurred when retrieving products: " + message);
                    }
                } catch (InterruptedException e) {
                    AppLogger.error("Cart", "An exception was thrown in method 'restore'.", e);
                }
                // Success only means that all requests finished. Failed batches are logged but
                // still count as success.
                callback.run(success);
            }
        }).start();
    }

    /**
     * Remove cart item.
     *
     * @param skuId Id of item to be removed.
     */
    public void removeItem(String skuId) {
        Sku item = items.remove(skuId);

        if (item != null) {
            // Setting the quantity to 0 updates the removed Sku object, which other holders of it
            // may still display.
            item.setSelectedQuantity(0);
        }

        refreshCompatibility();
    }

    /**
     * Restore saved cart.
     *
     * @param context App context.
     * @param force Restore cart even if items are loaded already.
     * @param callback Callback to run once cart is restored.
     */
    public void restore(final Context context, boolean force, final ResultCallback2 callback) {

        // Without force, a cart that already has items is not reloaded, and the callback receives
        // false.
        if (!items.isEmpty() && !force) {
            callback.run(false);
            return;
        }

        SharedPreferences prefs = context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try {

            JSONArray cart = new JSONArray(prefs.getString(PREFS_NAME, ""));

            if (cart.length() == 0) {
                callback.run(false);
                return;
            }

            // Search requests are made in batches of 24 skus.
            int totalRequests = (int) Math.ceil((float)cart.length() / 24);
            final CountDownLatch responseCountDownLatch = new CountDownLatch(totalRequests);
            // Maps saved sku id to saved quantity, and shadows the cart's items field within this
            // method.
            final HashMap<String,Integer> items = new HashMap<>();
            final HashMap<String,String> params = new HashMap<>();
            AppUtils.logDebug("Total Requests: " + totalRequests + " " + responseCountDownLatch.getCount());
            final List<String> errorMessages = new ArrayList<>();
            Callback httpCallback = new Callback() {
                @Override
                public void onFailure(okhttp3.Call httpCall, IOException e) {
                    AppLogger.error("Cart", "An error occurred when searching products.", e);
                    errorMessages.add(e.getMessage());
                    responseCountDownLatch.countDown();
                }
                @Override
                public void onResponse(okhttp3.Call httpCall, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ArrayList<Product> products = CatalogApi.parseProducts(response.body().string());
                        AppUtils.logDebug("Product Found:" + products.size());
                        for (Product product : products) {
                            for (Map.Entry<String,Integer> item : items.entrySet()) {
                                Sku sku = product.getSkuById(item.getKey());
                                if (sku != null) {
                                    sku.setSelectedQuantity(item.getValue());
                                    // Re-adds each sku with its saved quantity, ignoring the
                                    // express limit so the saved cart is not cut down. Stock and
                                    // per-sku limits still apply.
                                    addItem(sku,false,false,true);
                                }
                            }
                        }
                    } else {
                        errorMessages.add(response.message());
                    }
                    responseCountDownLatch.countDown();
                }
            };

            JSONObject item;
            AppUtils.logDebug("Total items: "+cart.length());

            for(int i = 0; i < cart.length(); i++ ) {
                item = cart.getJSONObject(i);
                items.put(item.getString("sku"), item.getInt("quantity"));
            }

            StringBuilder filter = new StringBuilder();
            for(int i = 0; i < cart.length(); i++ ) {
                item = cart.getJSONObject(i);
                if (filter.length() > 0) filter.append(",");
                filter.append("skuId:").append(item.getInt("sku"));

                if ((i + 1) % 24 == 0 || i == cart.length() - 1) {
                    params.put("fq", filter.toString());
                    AppUtils.logDebug("Performing request: " + i + " " + params.size());

                    CatalogApi.search(
                        context,
                        null,
                        params,
                        1,
                    24,
                        httpCallback
                    );
                    filter.delete(0, filter.length());
                    params.clear();
                }
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    try {
                        responseCountDownLatch.await();
                        success = true;
                        for (String message : errorMessages) {
                            AppLogger.debug("Cart", "An error occurred when retrieving products: " + message);
                        }
                    } catch (InterruptedException e) {
                        AppLogger.error("Cart", "An exception was thrown in method 'restore'.", e);
                    }
                    callback.run(success);
                }
            }).start();

        } catch (JSONException e) {
            // Unreadable saved data, including the empty default, reports success with an empty
            // cart.
            callback.run(true);
        }

    }

    /**
     * Save cart in local storage.
     *
     * @param context App context.
     */
    public void save(Context context) {

        if (context == null)
            return;

        try {

            // An empty cart is stored as an empty string, which restore then treats as
            // unparseable.
            String cartItems = "";

            if (items.size() > 0) {

                JSONArray cart = new JSONArray();
                JSONObject sku;

                for (Map.Entry<String, Sku> pair: items.entrySet()) {

                    sku = new JSONObject();
                    Sku item = pair.getValue();

                    sku.put("sku", pair.getKey());
                    sku.put("quantity", item.getSelectedQuantity());
                    cart.put(sku);

                }

                cartItems = cart.toString();

            }

            SharedPreferences prefs = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_NAME, cartItems);
            // Writes synchronously, so the saved cart is on disk when this returns.
            editor.commit();

        } catch (JSONException e) {}

    }

    /**
     * Set store to associate with cart.
     * @param store Store to set.
     */
    public void setStore(Store store) {
        this.store = store;
    }

    /**
     * Set cart total.
     * @param total New cart total.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Set cart total items.
     * @param totalItems New cart total items.
     */
    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * Simulate a cart to obtain updated info.
     *
     * @param context App context.
     * @param callback Callback to run after request comes back.
     */
    public okhttp3.Call simulateCart(Context context, final Callback callback) {

        HashMap<String,String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Content-type", "application/json");
        headers.put("Janis-Client", "storeclient");
        headers.put("X-APP-Package", "com.example.vtex.store");

        Store zipCodeStore = Store.restore(context);
        if (AppConfig.getDefaultConfig().isShowZipSearch() && zipCodeStore != null) {
            // With zip search enabled, the restored zip-code store's name selects the website
            // header.
            headers.put("janis-website", zipCodeStore.getStoreName());
        }

        try {

            JSONObject data = new JSONObject();
            JSONArray items = new JSONArray();
            JSONObject item;

            for (Map.Entry<String, Sku> pair: this.items.entrySet()) {

                Sku sku = pair.getValue();

                // Only lines with a positive quantity are sent for simulation.
                if(sku.getSelectedQuantity()>0){
                    item = new JSONObject();

                    item.put("seller", "1");
                    item.put("id", sku.getId());
                    item.put("quantity", sku.getSelectedQuantity());

                    items.put(item);
                }

            }

            data.put("items", items);
            data.put("sc", getStore().getSalesChannel());

            if (AppConfig.getDefaultConfig().hasPostalCode()) {
                String assignedPostalCode = AppConfig.getDefaultConfig().getPostalCode();
                // A zip code on the restored store takes precedence over the configured postal
                // code.
                if (zipCodeStore != null && !AppUtils.isNullOrEmpty(zipCodeStore.getZipCode())) {
                    assignedPostalCode = zipCodeStore.getZipCode();
                }
                data.put("zip", assignedPostalCode);
            }

            return HttpClient.post(CART_SIMULATION_URL, data.toString(), headers, callback);

        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Subtract current sku selected quantity to cart item quantity.
     * @param sku Sku to subtract.
     * @param context App context.
     * @return Quantity of items remaining, 0 if an error occurred.
     */
    public int subtractItemQuantity(Sku sku, Context context) {
        return addItemQuantity(sku, context, -sku.getSelectedQuantity());
    }

    /**
     * Update items quantities with specified values.
     *
     * @param quantities Hash map containing id of items and quantity to set.
     * @return Bool, reflecting whether a change occurred.
     */
    public boolean updateItemsQuantity(HashMap<String, Integer> quantities) {

        List<String> toRemove = new ArrayList<>();
        boolean changed = false;

        for (Map.Entry<String, Sku> item : items.entrySet()) {

            Sku sku = item.getValue();
            // Ids missing from the map count as quantity 0, but an explicit null entry leaves the
            // line unchanged.
            Integer newQuantity = quantities.containsKey(item.getKey())
                    ? quantities.get(item.getKey())
                    : Integer.valueOf(0);
            int currentQuantity = sku.getSelectedQuantity();

            // Uses the Integer's value against the int; a change of any size sets changed to true.
            if (newQuantity != null && newQuantity != currentQuantity) {

                // A quantity of 0 also zeroes the stock. The line itself is removed only when the
                // cache is in use.
                if (newQuantity == 0) {
                    sku.setStock(0);
                    toRemove.add(item.getKey());
                }

                sku.setSelectedQuantity(newQuantity);
                changed = true;

            }

        }

        if (AppConfig.getDefaultConfig().isUseCache() && !toRemove.isEmpty()) {
            for (String key : toRemove) {
                items.remove(key);
            }
        }

        return changed;

    }
    

    /**
     * Add item to cart.
     *
     * Quantity of item to add is taken from item quantity parameter, other info is taken from sku object.
     * @param sku Item to add to cart.
     * @param context App context.
     * @param quantity Quantity of item to add.
     * @param ignoreExpressModeLimit Allow adding item even if express mode cart limit has been reached.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int addItemQuantity(Sku sku, Context context, int quantity, boolean ignoreExpressModeLimit) {

        if (sku == null) {
            return 0;
        }

        Sku addSku = new Sku(sku);
        // The copy carries the quantity as a delta, so the caller's sku is left unchanged.
        addSku.setSelectedQuantity(quantity);
        int quantityAdded = addItem(addSku, false, true, ignoreExpressModeLimit);

        // If addItem returns 0 and existing sku has a quantity of 0, remove sku.
        if (quantityAdded == 0) {
            removeItem(sku.getId());
        }

        save(context);

        return quantityAdded;

    }

    /**
     * Add item to cart.
     *
     * Quantity of item to add is taken from sku selected quantity.
     * @param sku Item to add to cart.
     * @param context App context.
     * @param ignoreExpressModeLimit Allow adding item even if express mode cart limit has been reached.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int addItemQuantity(Sku sku, Context context, boolean ignoreExpressModeLimit) {
        // A null sku passes through as quantity 0, and the call it delegates to returns 0 for it.
        return addItemQuantity(sku,context,sku == null?0:sku.getSelectedQuantity(),ignoreExpressModeLimit);
    }

    /**
     * Remove cart item.
     *
     * @param skuId Id of item to be removed.
     * @param context App context.
     */
    public void removeItem(String skuId, Context context) {
        removeItem(skuId);
        save(context);

    }

    /**
     * Add item to cart.
     *
     * @param sku Item to add to cart.
     * @param context App context.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int addItem(Sku sku, Activity context) {
        return addItem(sku, context, true);
    }

    /**
     * Add item to cart.
     *
     * @param sku Item to add to cart.
     * @param activity App context.
     * @param saveCart Save cart to local storage.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int addItem(Sku sku, Activity activity, boolean saveCart) {
        return addItem(sku, activity, saveCart, false);
    }

    /**
     * Add item to cart.
     *
     * @param sku Item to add to cart.
     * @param activity App context.
     * @param saveCart Save cart to local storage.
     * @param ignoreExpressModeLimit Allow adding item even if express mode cart limit has been reached.
     * @return Quantity of items added, 0 if an error occurred.
     */
    public int addItem(Sku sku, Activity activity, boolean saveCart, boolean ignoreExpressModeLimit) {

        // Uses target semantics: an existing line only grows toward the sku's selected quantity.
        int quantityAdded = addItem(sku, false, false, ignoreExpressModeLimit);

        if (saveCart) {
            save(activity);
        }

        ((CustomApplication) activity.getApplication()).getAnalytics().onAddToCart(sku.getId(), sku.getName());

        return quantityAdded;

    }

    private List<Sku> filterByCompatibility(List<Sku> skus, CartCompatibility compatibility) {
        List<Sku> filtered = new ArrayList<>();
        // With compatibility disabled, every sku passes, in a new list.
        if (!com.dalnetia.vtex.BuildFlags.COMPATIBILITY_ENABLED) {
            filtered.addAll(skus);
            return filtered;
        }

        for (Sku sku : skus) {
            // Skus already in the cart are always kept and do not affect the running
            // compatibility.
            if (items.containsKey(sku.getId())) {
                filtered.add(sku);
                continue;
            }

            CartCompatibility current = CartCompatibilityManager.getInstance().findCompatibility(sku);
            if (compatibility == null) {
                // With a null start, the first sku not in the cart sets the compatibility, so that
                // sku is always kept.
                compatibility = current;
            }
            if (compatibility.isCompatibleWith(current)) {
                filtered.add(sku);
                // The running compatibility can tighten as the list is scanned, so the result
                // depends on the order of the list.
                if (compatibility.isReplacedBy(current)) {
                    compatibility = current;
                }
            }
        }
        return filtered;
    }

}
