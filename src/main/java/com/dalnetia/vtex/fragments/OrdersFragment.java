/*
 * Fetches the first page of the signed-in user's orders through CatalogApi over OkHttp and parses
 * the "orders" JSON array into Order headers. It shows them in a RecyclerView whose OrderAdapter
 * shares the fragment's orders list. The callbacks arrive off the UI thread, so every view change
 * is posted with runOnUiThread. The message view serves as both the empty notice and the retry
 * control, since tapping it calls loadOrders again.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.OrderAdapter;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.models.Order;
import com.dalnetia.vtex.models.User;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's orders ("ORDERS"). A tapped order is kept in CheckoutState, so its page can show the
 * header at once, and the host opens that order's page.
 */
public class OrdersFragment extends BackHandledFragment implements OrderAdapter.OnOrderClickListener {

    /**
     * One list instance is handed to the adapter and refilled in place by showOrders, so it is
     * final and never replaced.
     */
    private final ArrayList<Order> orders = new ArrayList<>();
    private OrderAdapter adapter;

    private View progress;
    private TextView message;

    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }

    /**
     * Loads the first page of orders. A 401 signs the user out and asks for sign-in again.
     */
    private void loadOrders() {
        // progress and message are assigned in onViewCreated, so loadOrders can only run after it.
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);

        final Activity activity = getActivity();
        // Only page 1 is requested, and no later page is fetched.
        CatalogApi.fetchOrders(User.getInstance(activity), 1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> showError());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 401 is handled here. Any other status goes on to parsing, and a body
                // without an "orders" array ends in the retry message.
                if (!response.isSuccessful() && response.code() == 401) {
                    activity.runOnUiThread(() -> onAuthFailed());
                    return;
                }

                ArrayList<Order> result = new ArrayList<>();
                try {
                    // The whole page is parsed before anything is shown, so one entry without
                    // "orderId" drops the page and shows the retry message instead.
                    JSONArray jsonOrders = new JSONObject(response.body().string()).getJSONArray("orders");
                    for (int i = 0; i < jsonOrders.length(); i++) {
                        result.add(parseOrder(jsonOrders.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    activity.runOnUiThread(() -> showError());
                    return;
                }

                activity.runOnUiThread(() -> showOrders(result));
            }
        });
    }

    /**
     * Each entry has the header fields of an order page: orderId, sequence, creationDate, status
     * and value in cents.
     */
    private Order parseOrder(JSONObject jsonOrder) throws JSONException {
        Order order = new Order();
        // orderId is required through getString, while the other fields fall back through
        // optString to an empty string.
        order.id = jsonOrder.getString("orderId");
        order.sequence = jsonOrder.optString("sequence");
        order.setDate(jsonOrder.optString("creationDate"));
        order.status = jsonOrder.optString("status");
        // Cents become units, so 12990 gives 129.9, and a missing value gives 0.
        order.total = jsonOrder.optDouble("value", 0) / 100;
        return order;
    }

    private void showOrders(ArrayList<Order> result) {
        progress.setVisibility(View.GONE);
        // The list is refilled in place rather than replaced, keeping it the same instance the
        // adapter was built with.
        orders.clear();
        orders.addAll(result);
        adapter.setOrders(orders);

        // An empty result shows the empty notice, which can also be tapped to reload.
        if (orders.isEmpty()) {
            message.setText(R.string.orders_empty);
            message.setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        progress.setVisibility(View.GONE);
        message.setText(R.string.orders_retry);
        message.setVisibility(View.VISIBLE);
    }

    private void onAuthFailed() {
        // Signing out comes before opening sign-in, and "ORDERS" is passed so sign-in knows this
        // screen.
        if (shoppingActions != null) {
            shoppingActions.signOut();
            shoppingActions.onOpenSignIn("ORDERS");
        }
    }

    @Override
    public void onOrderClick(Order order) {
        // The order is stored before the host opens its page, so the page finds it there.
        CheckoutState.getInstance().setOrder(order);
        shoppingActions.onOpenOrder(order.id);
    }

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Signed-out users are sent back and asked to sign in; with no view nothing else runs.
        if (!User.isLogged(getActivity())) {
            shoppingActions.onGoBack();
            shoppingActions.onOpenSignIn("ORDERS");

            return null;
        }

        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen is reported each time the view is created, before the orders load.
        shoppingActions.onScreenShown("ORDERS");

        progress = view.findViewById(R.id.ordersProgress);
        message = view.findViewById(R.id.ordersMessage);
        message.setOnClickListener(v -> loadOrders());

        RecyclerView ordersList = view.findViewById(R.id.ordersList);
        ordersList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new OrderAdapter(orders, R.layout.order_list_item, this, false);
        ordersList.setAdapter(adapter);

        // Each new view fetches again, so coming back to the screen refreshes the orders.
        loadOrders();
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
