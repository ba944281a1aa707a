/*
 * Shows one past order and lets the user add its items to the cart again. When the view is created
 * it checks login, binds any order held by CheckoutState at once, then fetches the order through
 * CatalogApi. The response is parsed off the UI thread into the shared Order (totals, shipping,
 * payment, note, items) and bound on the UI thread, and IO failures schedule a retry with a
 * growing delay. The reorder button copies compatible items into the Cart, raises dialogs for
 * limits, conflicts and cross delivery, and after the cart update compares the cart with the order
 * to show a result message. Navigation and loading indicators go through the inherited actions
 * field, which onDetach nulls and several asynchronous paths check to tell whether the page was
 * left.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Order;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.models.User;
import com.dalnetia.vtex.views.ReOrderCartelMessage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPageFragment extends BackHandledFragment {
    /**
     * Bundle key under which newInstance stores the order id and onCreate reads it back.
     */
    private static final String ARG_ORDER = "o";

    /**
     * Filled in place by the parse methods on the network callback thread before the UI thread
     * reads it, so it must not be replaced while a load is running.
     */
    private Order order;
    /**
     * Set only once the fetched items are shown, and cleared in onDestroyView, so refreshData is a
     * no-op before loading ends or after the view is gone.
     */
    private AnimationAdapter adapter;
    /**
     * Passed unchanged to CatalogApi.fetchOrder on every load and retry; stays null when
     * newInstance was given null.
     */
    private String orderId;
    /**
     * Result banner that verifyReorderItems fills after the cart is restored.
     */
    private ReOrderCartelMessage reorderMessage;

    /**
     * Returns true whatever the actual load state is.
     */
    @Override
    public boolean isLoading() { return true; }

    /**
     * A null id leaves the arguments unset, so onCreate keeps orderId null.
     */
    public static OrderPageFragment newInstance(String orderId) {
        OrderPageFragment fragment = new OrderPageFragment();

        if (orderId != null) {
            Bundle args = new Bundle();
            args.putString(ARG_ORDER, orderId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Missing arguments leave orderId null; the id is read once here and reused by every retry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderId = getArguments().getString(ARG_ORDER, null);
        }
    }

    /**
     * Redraws the item rows from the data already held by the adapter.
     */
    @Override
    public void refreshData() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The inflated view is not attached here; the container attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_page, container, false);
    }

    /**
     * Dropping the adapter here keeps refreshData from touching rows of a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    /**
     * Nulling actions first makes pending callbacks treat the page as left. The platform
     * Fragment's private child fragment manager field is then reset by reflection; a missing or
     * inaccessible field is rethrown as a RuntimeException, crashing the detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        actions = null;
        try {
            Field childFragmentManager =
                Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A logged-out user is sent back before any view lookup or fetch.
        if (!User.isLogged(getActivity())) {
            actions.onGoBack();
            return;
        }

        reorderMessage = view.findViewById(R.id.reorder_message);

        actions.onScreenShown("ORDERS");

        // A cached order is shown at once, so the header has data while the fetch runs; otherwise
        // an empty Order receives the parsed fields.
        order = CheckoutState.getInstance().getOrder();

        if (order != null) {
            bindOrderHeader(view);
        } else {
            order = new Order();
        }

        // fillOrder never sets the email, so the logged user's address is what the header shows.
        order.userEmail = User.getInstance(getActivity()).getEmail();

        view.findViewById(R.id.reorder).setOnClickListener(v -> onReorderClicked(v));

        // Called once here; later calls come only from retryLoadOrder after an IO failure.
        loadOrder(view);
    }

    /**
     * Attempts made so far; only retryLoadOrder increments it and nothing in this class resets it,
     * so later failures keep the longest delay.
     */
    private int retryCount = 0;

    /**
     * Starts the loading indicator and fetches the order. An IO failure leads to a delayed retry,
     * while a response is parsed on the callback thread and then shown on the UI thread. Returns
     * without fetching when actions is null, i.e. after detach.
     */
    private void loadOrder(View view) {
        if (actions == null) return;

        actions.onLoadStarted();

        CatalogApi.fetchOrder(User.getInstance(getActivity()), orderId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The retry is posted only while the fragment still has an activity.
                onLoadFailed(view);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A 401 on a failed response sends the user to login for this section and stops,
                // unless the page has been left. Other failure codes fall through to body parsing,
                // where a bad body raises a JSON error.
                if (!response.isSuccessful() && response.code() == 401) {
                    if (OrderPageFragment.this.actions != null) {
                        OrderPageFragment.this.actions.onOpenSignIn("ORDERS");
                    }
                    return;
                }

                JSONObject jsonOrder = null;
                // Captured before parsing so the final isFinishing check and runOnUiThread use the
                // same activity.
                Activity activity = getActivity();

                try {
                    // The order key is required, so a body without it throws a JSONException and
                    // the user is sent back.
                    jsonOrder = new JSONObject(response.body().string()).getJSONObject("order");

                    fillOrder(order, jsonOrder);

                    // Totals are required through getJSONArray, while shipping, payment and note
                    // use optJSONObject; each of those parsers returns at once on null.
                    parseTotals(jsonOrder.getJSONArray("totals"));
                    parseShipping(jsonOrder.optJSONObject("shippingData"));
                    parsePayment(jsonOrder.optJSONObject("paymentData"));
                    parseNote(jsonOrder.optJSONObject("openTextField"));

                } catch (JSONException ex) {
                    // With the page still open the user is sent back and parsing stops; if the
                    // page was left, control falls through to parseItems.
                    ex.printStackTrace();

                    if (OrderPageFragment.this.actions != null) {
                        OrderPageFragment.this.actions.onGoBack();
                        return;
                    }
                } catch (Exception ex) {
                    // Other exceptions are only logged, and item parsing still runs.
                    ex.printStackTrace();
                }

                // Also rebuilds order.items, which addItemsToCart later reads on the UI thread.
                ArrayList<Product> products = parseItems(jsonOrder);

                // UI work is skipped once the activity is gone or finishing.
                if (activity != null && !activity.isFinishing())
                    activity.runOnUiThread(() -> showItems(view, products));
            }

            // Builds the item list with product taps leading to product pages, then binds the
            // fetched header and details and ends the loading state started in loadOrder.
            private void showItems(View view, ArrayList<Product> products) {
                // The page may have been left while the order was loading.
                if (OrderPageFragment.this.actions == null) return;

                adapter = AppUtils.createProductAdapter(view, products, R.id.orderItems, R.id.orderItemProgress, "ORDERS", true, OrderPageFragment.this.actions, new SkuSelector() {
                    @Override
                    public int countOf(Sku sku) {
                        // The flag is set before navigating so the product screen loads the
                        // product by its id.
                        CheckoutState.getInstance().setFetchProductById(true);
                        OrderPageFragment.this.actions.onOpenProduct(sku.getProductId());
                        // Opens the product page as a side effect and reports a count of zero for
                        // every sku.
                        return 0;
                    }

                    @Override
                    public void onSelectProduct(Product product) {
                        CheckoutState.getInstance().setFetchProductById(true);
                        OrderPageFragment.this.actions.onOpenProduct(product.getId());
                    }

                    @Override
                    public int cartQuantityAt(int skuId) {
                        // Every row reports zero units in the cart.
                        return 0;
                    }
                }, false);

                // Rebinding the header also refreshes the status bullets and cancel control for
                // the fetched status.
                bindOrderHeader(view);

                bindOrderDetails(view);

                OrderPageFragment.this.actions.onLoadFinished();
            }
        });
    }

    /**
     * The count rises before the reload, so the next failure waits according to the new count.
     */
    private void retryLoadOrder(View view) {
        retryCount++;
        loadOrder(view);
     }

    /**
     * Ignores the clicked view; all data comes from the current order.
     */
    private void onReorderClicked(View v) {
        addItemsToCart();
    }

    /**
     * Restores the cart, then on the UI thread compares each reordered sku with the cart entry of
     * the same id and shows the result banner. Nothing is shown if the activity or actions are
     * gone by then.
     */
    private void verifyReorderItems(final List verifyItems) {
        Cart.getInstance().restore(getActivity(), true, new ResultCallback2() {
            @Override
            public void run(Object result) {
                // The cart may be restored after the user has left the page.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> checkItems(verifyItems));
                }
            }

            private void checkItems(List verifyItems) {
                if (actions == null) return;

                // Starting values make an empty list report ALL_MISSING, as the loop never clears
                // allMissing.
                boolean allMissing = true;
                boolean anyMissing = false;
                LinkedHashMap<String, Sku> cartItems = Cart.getInstance().getItems();

                for (Object item : verifyItems) {
                    Sku verifySku = (Sku) item;

                    Sku cartSku = cartItems.get(verifySku.getId());

                    // Counts as added only when the cart holds at least the reordered quantity:
                    // reordered 3 with 2 in the cart is missing, with 4 it is added.
                    boolean added = cartSku != null && cartSku.getSelectedQuantity() >= verifySku.getSelectedQuantity();

                    if (!added) {
                        anyMissing = true;
                    } else {
                        allMissing = false;
                    }
                }

                // Example: two skus, one added and one missing, give allMissing false and
                // anyMissing true, so ANY_MISSING.
                reorderMessage.setResult(allMissing ? ReOrderCartelMessage.Result.ALL_MISSING :
                        (anyMissing ? ReOrderCartelMessage.Result.ANY_MISSING : ReOrderCartelMessage.Result.ALL_ADDED));

                // Ends the loading state started in addItemsToCart before the banner appears.
                actions.onLoadFinished();

                reorderMessage.show();


            }

            @Override
            public void run(Object result, Object result2) {}
        });
    }

    private void scheduleRetry(View view) {
        // Retries 0 to 2 wait 1 second, 3 to 5 wait 3 seconds, above 5 wait 10 seconds; with
        // retryCount 4 the reload runs after 3000 ms.
        int sec = retryCount > 5 ? 10 : (retryCount > 2 ? 3 : 1);

        // A no-argument Handler uses the current thread's looper, which is the UI thread because
        // onLoadFailed posts this call there.
        Handler handler = new Handler();
        handler.postDelayed(() -> retryLoadOrder(view), sec * 1000);
    }

    /**
     * orderId and value are required; value is in cents, so 12345 becomes 123.45. Other fields
     * fall back to empty strings, and a missing last name leaves a trailing space in the name.
     */
    private void fillOrder(Order order, JSONObject jsonOrder) throws JSONException {
        order.id = jsonOrder.getString("orderId");
        order.sequence = jsonOrder.optString("sequence");
        order.setDate(jsonOrder.optString("creationDate"));
        order.status = jsonOrder.optString("status");
        order.total = jsonOrder.getDouble("value") / 100;

        JSONObject profileData = jsonOrder.optJSONObject("clientProfileData");
        if (profileData != null) {
            order.userName = profileData.optString("firstName") + " " + profileData.optString("lastName");
            order.userPhone = profileData.optString("phone");
        }
    }

    /**
     * Stops early with a dialog when the express cart limit is reached. Otherwise it adds each
     * compatible sku, collects limit and cross delivery flags, shows any needed dialogs, and
     * defers verification until the cart update finishes.
     */
    private void addItemsToCart() {
        if (Cart.getInstance().isExpressModeCartLimitReachedOrExceeded()) {
            showExpressLimitDialog(false);
            return;
        }

        // Keep only the items that are compatible with the current cart
        List<Sku> filteredItems =
            Cart.getInstance().filterByCompatibility(order.items);

        // The config's isAllowRefunds value selects between adding quantities one sku at a time
        // and calling addItem.
        boolean isExpressMode = AppConfig.getDefaultConfig().isAllowRefunds();
        boolean itemsMissing = false, hasCrossDeliveryItems = false;

        for (int i = 0; i < filteredItems.size(); i++) {
            Sku sku = filteredItems.get(i);
            if (isExpressMode) {
                itemsMissing |= Cart.getInstance().isSkuCartLimitExceeded(sku);
                Cart.getInstance().addItemQuantity(sku, getActivity(), true);
            } else {
                // The third argument is true only for the last sku; a return below the sku's
                // selected quantity marks items as missing.
                int ret = Cart.getInstance().addItem(sku, getActivity(),
                    i == filteredItems.size() - 1, true);
                itemsMissing |= ret < sku.getSelectedQuantity();
            }
            hasCrossDeliveryItems |= sku.hasCrossDelivery();
        }

        // The three checks are independent, so up to three dialogs can appear for one click.
        if (itemsMissing) {
            showCartLimitDialog();
        }
        // Sizes differ only when filterByCompatibility dropped items, e.g. 5 order items with 4
        // kept.
        if (filteredItems.size() != order.items.size()) {
            // Some of the items were not addable to the cart
            showCartConflictDialog(false);
        }
        if (hasCrossDeliveryItems) {
            // Alert for cross delivery items
            AppUtils.showCrossDeliveryDialog(getActivity(), false, null);
        }

        // This loading state ends in checkItems once the cart has been restored.
        actions.onLoadStarted();

        // Only the filtered skus are verified, so dropped items do not count as missing.
        actions.onRunAfterCartUpdate(() -> verifyReorderItems(filteredItems));
    }

    /**
     * Does nothing once the fragment has no activity, so a left page stops retrying.
     */
    private void onLoadFailed(View view) {
        Activity activity = getActivity();

        if (activity == null) return;

        activity.runOnUiThread(() -> {
            scheduleRetry(view);
        });
    }

    /**
     * Reachable only while the cancel control is visible, which updateStatusBullets decides.
     */
    private void onCancelClicked(View v) {
        if (actions != null) actions.onOpenCancelOrder();
    }

    /**
     * Runs both with a cached order and after a fetch; an empty date, sequence or payment name
     * shows as "-". isPromoEnabled chooses whether the raw order id or the sequence is displayed,
     * and the same total fills both total fields.
     */
    private void bindOrderHeader(View view) {
        if (view == null) return;

        ((TextView)view.findViewById(R.id.orderDate)).setText(
            AppUtils.isNullOrEmpty(order.formattedDate) ? "-" : order.formattedDate);

        TextView orderIdText = view.findViewById(R.id.orderId);

        if (AppConfig.getDefaultConfig().isPromoEnabled()) {
            orderIdText.setText(order.id);
        } else {
            orderIdText.setText(AppUtils.isNullOrEmpty(order.sequence) ? "-" : order.sequence);
        }

        ((TextView) view.findViewById(R.id.orderStatus)).setText(order.getStatus());

        ((TextView) view.findViewById(R.id.userEmail)).setText(order.userEmail);

        ((TextView)view.findViewById(R.id.orderPayment)).setText(
            AppUtils.isNullOrEmpty(order.paymentName) ? "-" : order.paymentName);

        ((TextView) view.findViewById(R.id.totalPaymentMethod)).setText(AppConfig.getDefaultConfig().formatCurrency(order.total));

        ((TextView)view.findViewById(R.id.orderTotal)).setText(AppConfig.getDefaultConfig().formatCurrency(order.total));

        updateStatusBullets(view);
    }

    /**
     * The value may hold JSON with an obs field. If it parses, an empty or "undefined" obs leaves
     * the note unchanged; if it is not JSON, the raw string becomes the note. So {"obs":"x"} and
     * plain x both give note x.
     */
    private void parseNote(JSONObject openTextField) {
        if (openTextField == null) return;

        String value = openTextField.optString("value");

        try {
            JSONObject jsonVal = new JSONObject(value);

            value = jsonVal.optString("obs");

            if (AppUtils.isNullOrEmpty(value) || value.equals("undefined")) return;

        } catch (JSONException e) { }

        order.note = value;
    }

    /**
     * Reads the name of the first payment of the first transaction; any missing level throws and
     * leaves paymentName unchanged.
     */
    private void parsePayment(JSONObject paymentData) {
        if (paymentData == null) return;

        try {
            JSONArray transactions = paymentData.getJSONArray("transactions");
            JSONObject transaction = transactions.getJSONObject(0);
            JSONArray payments = transaction.getJSONArray("payments");
            JSONObject payment = payments.getJSONObject(0);
            order.paymentName = payment.optString("paymentSystemName");
        } catch (JSONException e) { }
    }

    /**
     * Builds one Product holding one Sku per order item, and adds each sku to order.items. Prices
     * are in cents and divided by 100. A missing name or quantity, or a null jsonOrder, ends
     * parsing with the items built so far.
     */
    private ArrayList<Product> parseItems(JSONObject jsonOrder) {
        ArrayList<Product> products = new ArrayList<>();
        // A cached order opened again already holds the items of its first opening.
        order.items.clear();

        try {
            JSONArray itemsJson = jsonOrder.getJSONArray("items");
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject item = itemsJson.getJSONObject(i);
                JSONObject additionalInfo = item.getJSONObject("additionalInfo");

                Product product = new Product();

                product.setId(item.optString("productId"));
                product.setName(item.optString("name"));
                product.setImage(item.optString("imageUrl"));
                product.setUrl(item.optString("detailUrl"));
                product.setBrand(additionalInfo.optString("brandName"));

                // -1 marks an absent brand id; the sku then takes its brand from the _ProductData
                // string, while the product gets none.
                int brandId = item.optInt("brandId", -1);

                if (brandId > -1)
                    product.setBrandId(brandId);

                Sku sku = new Sku();

                sku.setId(item.optString("id"));
                sku.setName(item.getString("name"));
                // optDouble yields NaN for a missing price, and NaN stays NaN after the division.
                sku.setListPrice(item.optDouble("listPrice") / 100);
                sku.setBestPrice(item.optDouble("price") / 100);
                sku.setSellingPrice(item.optDouble("sellingPrice") / 100);

                sku.setSelectedQuantity(item.getInt("quantity"));

                sku.setRefId(item.optString("refId"));
                sku.setEAN(item.optString("ean"));
                sku.setMeasurementUnit(item.optString("measurementUnit"));
                sku.setUnitMultiplier(item.optDouble("unitMultiplier", 1.0));

                // Every parsed sku gets a fixed stock of 1 and a cart limit of 0.
                sku.setStock(1);
                sku.setImages(new String[] { item.optString("imageUrl") });
                sku.setProductName(item.getString("name"));
                sku.setBrand(additionalInfo.optString("brandName"));

                if (brandId > -1) {
                    sku.setBrandId(brandId);
                } else {
                    sku.setBrandId(AppUtils.getBrandEcomId(additionalInfo.optString("_ProductData")));
                }

                sku.setProductId(product.getId());
                sku.setCartLimit(0);

                product.addSku(sku);

                order.items.add(sku);

                products.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return products;
    }

    /**
     * Called only from showItems after parsing. A zero shipping fee shows the free text in both
     * shipping fields. The street line joins street, number and complement with spaces, skipping
     * empty parts, then a comma and the city, e.g. S, N, empty complement and C give "S N, C".
     */
    private void bindOrderDetails(View view) {
        Resources resources = getResources();
        String freeText = resources.getString(R.string.free);

        ((TextView)view.findViewById(R.id.userName)).setText(order.userName);
        ((TextView)view.findViewById(R.id.userPhone)).setText(order.userPhone);

        ((TextView)view.findViewById(R.id.receiverName)).setText(
                getString(R.string.receiverName) + order.receiverName);

        ((TextView)view.findViewById(R.id.deliveryWindow)).setText(
                order.getDeliveryWindow());

        ((TextView)view.findViewById(R.id.orderCourier)).setText(order.courier);

        ((TextView)view.findViewById(R.id.shippingFee)).setText(
            order.shipping == 0 ? freeText : AppConfig.getDefaultConfig().formatCurrency(order.shipping));


        ((TextView)view.findViewById(R.id.shippingStreet)).setText(
            order.street +
                (AppUtils.isNullOrEmpty(order.number) ? "" : (" " + order.number)) +
                (AppUtils.isNullOrEmpty(order.complement) ? "" : (" " + order.complement)) +
                ", " + order.getCity());

        ((TextView)view.findViewById(R.id.orderSubtotal)).setText(AppConfig.getDefaultConfig().formatCurrency(order.subtotal));
        ((TextView)view.findViewById(R.id.orderShippingValue)).setText(order.shipping != 0 ? AppConfig.getDefaultConfig().formatCurrency(order.shipping) : freeText);


        // The tax row is shown when prices include tax or the tax is positive. It is never
        // hidden here.
        if (AppConfig.getDefaultConfig().isTaxIncludedInPrice() || order.tax > 0) {
            view.findViewById(R.id.orderTaxWrapper).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.orderTax)).setText(AppConfig.getDefaultConfig().formatCurrency(order.tax));
        }

        // Discount and change rows are hidden at zero, but their text is set either way.
        view.findViewById(R.id.orderDiscountsWrapper).setVisibility(
            order.discounts != 0 ? View.VISIBLE : View.GONE);

        ((TextView)view.findViewById(R.id.orderDiscounts)).setText(
            AppConfig.getDefaultConfig().formatCurrency(order.discounts));

        view.findViewById(R.id.orderChangeWrapper).setVisibility(
            order.change != 0 ? View.VISIBLE : View.GONE);

        ((TextView)view.findViewById(R.id.orderChange)).setText(
                AppConfig.getDefaultConfig().formatCurrency(order.change));

        // An empty note hides its row; otherwise the row is shown with the note text.
        if (AppUtils.isNullOrEmpty(order.note)) {
            view.findViewById(R.id.orderNoteWrapper).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.orderNoteWrapper).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.orderNote)).setText(order.note);
        }
    }

    /**
     * Uses the first logisticsInfo entry. Fields change only after address and logisticsInfo are
     * found. A delivery window sets start and end dates; without one only the start comes from
     * shippingEstimateDate. A JSONException midway keeps what was set before it.
     */
    private void parseShipping(JSONObject shipping) {
        if (shipping == null) return;

        try {
            JSONObject address = shipping.getJSONObject("address");

            JSONArray logisticsInfo = shipping.getJSONArray("logisticsInfo");

            JSONObject logisticsInfoObject = logisticsInfo.getJSONObject(0);

            JSONObject deliveryWindow =
                logisticsInfoObject.optJSONObject("deliveryWindow");

            order.street = address.optString("street", "");
            order.number = address.optString("number", null);
            order.complement = address.optString("complement", null);
            order.CP = address.optString("postalCode", null);
            order.city = address.optString("city", "");
            order.state = address.optString("state", "");

            order.receiverName = address.optString("receiverName", "");

            order.courier = logisticsInfoObject.optString("selectedSla", "-");

            order.deliveryWindow = deliveryWindow != null;

            if (deliveryWindow != null) {
                order.shippingDateStart = deliveryWindow.getString("startDateUtc");
                order.shippingDateEnd = deliveryWindow.getString("endDateUtc");
            } else {
                 order.shippingDateStart = logisticsInfoObject.getString("shippingEstimateDate");
            }

        } catch (JSONException e) { }
    }

    /**
     * Exactly one bullet is selected for codes 0, 1 or 2; a selected bullet becomes a square of
     * the highlight size, the rest use default sizes. Any other code selects none, colors the
     * status text as cancelled and allows the cancel control.
     */
    private void updateStatusBullets(View view) {
        try {
            // Any exception, such as a missing view or a detached activity, silently skips the
            // remaining updates.
            Activity activity = getActivity();

            View cancelContainer = view.findViewById(R.id.cancel);

            View billed = view.findViewById(R.id.order_status_billed);
            View cancelled = view.findViewById(R.id.order_status_cancelled);
            View inProgress = view.findViewById(R.id.order_status_in_progress);

            int defaultHeight = (int)getResources().getDimension(R.dimen.orderPageBulletHeight);
            int defaultWidth = (int)getResources().getDimension(R.dimen.orderPageBulletWidth);
            int highlightHeightWidth = (int)getResources().getDimension(R.dimen.orderPageBulletOn);

            int status = order.getStatusColor();

            // Status color: 2 billed, 0 cancelled, 1 in progress
            billed.setSelected(status == 2);
            cancelled.setSelected(status == 0);
            inProgress.setSelected(status == 1);

           ((TextView) view.findViewById(R.id.orderStatus)).setTextColor(ContextCompat.getColor(activity,
                   billed.isSelected() ? R.color.billedBullet :
                   inProgress.isSelected() ? R.color.inProgressBullet : R.color.cancelledBullet));

           // The bullets' parents must be LinearLayouts, or the cast fails and the catch below
           // skips the rest.
           LinearLayout.LayoutParams billedParams = (LinearLayout.LayoutParams)billed.getLayoutParams();
           billedParams.height = billed.isSelected() ? highlightHeightWidth : defaultHeight;
           billedParams.width = billed.isSelected() ? highlightHeightWidth : defaultWidth;
            billed.setLayoutParams(billedParams);

            LinearLayout.LayoutParams cancelledParams = (LinearLayout.LayoutParams)cancelled.getLayoutParams();
            cancelledParams.height = cancelled.isSelected() ? highlightHeightWidth : defaultHeight;
            cancelledParams.width = cancelled.isSelected() ? highlightHeightWidth : defaultWidth;
            cancelled.setLayoutParams(cancelledParams);

            LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams)inProgress.getLayoutParams();
            progressParams.height = inProgress.isSelected() ? highlightHeightWidth : defaultHeight;
            progressParams.width = inProgress.isSelected() ? highlightHeightWidth : defaultWidth;
            inProgress.setLayoutParams(progressParams);

            // The cancel control appears only for orders that are not cancelled, and only when the
            // config reports a cancel order URL.
            if (!cancelled.isSelected() && AppConfig.getDefaultConfig().hasCancelOrderUrl()) {
                cancelContainer.setVisibility(View.VISIBLE);

                cancelContainer.setOnClickListener(view1 ->
                    onCancelClicked(view1));
            } else {
                cancelContainer.setVisibility(View.GONE);
            }
        } catch(Exception ex) { }
    }

    /**
     * Values are integer cents divided by 100f, so 2599 becomes 25.99. Unknown ids are ignored and
     * unlisted totals keep their earlier values; a non-integer value stops the loop, keeping
     * totals read so far.
     */
    private void parseTotals(JSONArray totals) {
        if (totals == null) return;

        try {
            for (int i = 0; i < totals.length(); i++) {
                JSONObject total = totals.getJSONObject(i);

                String tag = total.optString("id", "");

                switch (tag) {
                    case "Items":
                        order.subtotal = total.getInt("value") / 100f;
                        break;
                    case "Tax":
                        order.tax = total.getInt("value") / 100f;
                        break;
                    case "Change":
                        order.change = total.getInt("value") / 100f;
                        break;
                    case "Shipping":
                        order.shipping = total.getInt("value") / 100f;
                        break;
                    case "Discounts":
                        order.discounts = total.getInt("value") / 100f;
                        break;
                }
            }
        } catch (JSONException e) { }
    }

    /**
     * The back press is never consumed here and is left to the default handling.
     */
    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
