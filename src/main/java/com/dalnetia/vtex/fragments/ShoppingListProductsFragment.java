/*
 * Shows one shopping list's products in two steps. loadList first reads the list again from
 * ShoppingListsService so its quantities are current, then fetchProducts asks CatalogApi for the
 * products of its SKU ids and keeps only the matching SKUs. The skus list is shared with an
 * ArrayAdapter whose rows are drawn by bindRow, and a removal is applied locally only after the
 * server confirms it. Service calls go through ListCallback, whose retryRequest sends the same
 * request again. setShoppingList must be called before the view is created.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.data.ShoppingListsService;
import com.dalnetia.vtex.helpers.AuthRetryHandler;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.service.response.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The products of one shopping list ("PRODUCTS_LIST"), opened from the lists screen. Each row shows
 * a product with its quantity in the list; tapping it opens the product and its button removes it
 * from the list.
 */
public class ShoppingListProductsFragment extends BackHandledFragment {

    /**
     * When authentication cannot be recovered, it signs the user out and asks for sign-in again,
     * with the lists section as the return point.
     */
    abstract class ListCallback<T> extends AuthRetryHandler<T> {

        ListCallback(Context context) {
            super(context);
        }

        @Override
        protected void onAuthFailed() {
            // The host may be absent, in which case nothing happens.
            if (shoppingActions != null) {
                shoppingActions.signOut();
                shoppingActions.onOpenSignIn("LISTS");
            }
        }
    }

    /**
     * Set by the host and then updated in place by setSkus and deleteProducts; the rows read their
     * quantities from it.
     */
    private ShoppingList shoppingList;
    /**
     * Shared with the adapter built in onViewCreated, so it is only changed in place, followed by
     * notifyDataSetChanged.
     */
    private final List<Sku> skus = new ArrayList<>();

    private ArrayAdapter<Sku> adapter;
    private View progress;
    private TextView message;

    public void setShoppingList(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }

    /**
     * Reads the list again, so its quantities are current, and then loads its products.
     */
    private void loadList() {
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);

        final Activity activity = getActivity();
        ShoppingListsService.getInstance(activity).getList(shoppingList.getId(), new ListCallback<ShoppingList>(activity) {
            @Override
            protected void retryRequest() {
                // Passing this sends the retried response to the same onResponse and onError.
                ShoppingListsService.getInstance(activity).getList(shoppingList.getId(), this);
            }

            @Override
            public void onResponse(ShoppingList list) {
                // The held list takes the fetched SKUs before fetchProducts reads getSkusList, so
                // this order matters.
                shoppingList.setSkus(list);
                // Called directly rather than posted, since fetchProducts posts its own view work.
                fetchProducts(activity);
            }

            @Override
            public void onError(String error) {
                activity.runOnUiThread(() -> showError());
            }
        });
    }

    /**
     * Keeps, from the products found, the SKUs that are in the list. An empty list needs no
     * request.
     */
    private void fetchProducts(final Activity activity) {
        final List<String> skuIds = shoppingList.getSkusList();
        if (skuIds.isEmpty()) {
            // Posted to the UI thread because this can run on the service callback's thread.
            activity.runOnUiThread(() -> showSkus(new ArrayList<>()));
            return;
        }

        CatalogApi.fetchProductsBySkus(activity, skuIds, new ResponseCallback<List<Product>>() {
            @Override
            public void onResponse(List<Product> products) {
                List<Sku> listSkus = new ArrayList<>();
                // A product can carry several SKUs, and only those in the list are kept. For
                // example, a product with SKUs 10 and 11 and a list holding only 11 gives one row.
                for (Product product : products) {
                    for (Sku sku : product.getSkus()) {
                        if (skuIds.contains(sku.getId())) {
                            listSkus.add(sku);
                        }
                    }
                }
                activity.runOnUiThread(() -> showSkus(listSkus));
            }

            @Override
            public void onError(String statusText) {
                activity.runOnUiThread(() -> showError());
            }

            @Override
            public void onUnauthorized() {
                // An unauthorized catalog reply is shown as a plain error here, without signing
                // out.
                onError(null);
            }
        });
    }

    private void showSkus(List<Sku> listSkus) {
        progress.setVisibility(View.GONE);
        skus.clear();
        skus.addAll(listSkus);
        adapter.notifyDataSetChanged();

        // An empty result shows the empty notice, which can be tapped to reload.
        if (skus.isEmpty()) {
            message.setText(R.string.list_products_empty);
            message.setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        progress.setVisibility(View.GONE);
        message.setText(R.string.errorOccurred);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * The row goes only once the server has removed the SKU from the list.
     */
    private void removeSku(final Sku sku) {
        // The progress is hidden again by showSkus on success or by onRemoveFailed on error.
        progress.setVisibility(View.VISIBLE);

        final Activity activity = getActivity();
        final List<String> skuIds = Collections.singletonList(sku.getId());
        ShoppingListsService.getInstance(activity).removeSkus(shoppingList.getId(), skuIds, new ListCallback<BaseResponse>(activity) {
            @Override
            protected void retryRequest() {
                ShoppingListsService.getInstance(activity).removeSkus(shoppingList.getId(), skuIds, this);
            }

            @Override
            public void onResponse(BaseResponse response) {
                activity.runOnUiThread(() -> onSkuRemoved(sku));
            }

            @Override
            public void onError(String error) {
                activity.runOnUiThread(() -> onRemoveFailed());
            }
        });
    }

    private void onSkuRemoved(Sku sku) {
        // The id is removed from the held list as well, so a later getProductQuantity reflects it.
        shoppingList.deleteProducts(Collections.singletonList(sku.getId()));
        skus.remove(sku);
        // A copy is needed because showSkus clears skus before refilling it, and passing skus
        // itself would leave the list empty.
        showSkus(new ArrayList<>(skus));
    }

    private void onRemoveFailed() {
        progress.setVisibility(View.GONE);
        // On failure only a toast is shown, and the rows stay as they were.
        Toast.makeText(getActivity(), R.string.errorOccurred, Toast.LENGTH_SHORT).show();
    }

    private View bindRow(int position, View row, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_list_product_item, parent, false);
        }

        final Sku sku = skus.get(position);
        ((TextView) row.findViewById(R.id.listProductName)).setText(sku.getName());
        ((TextView) row.findViewById(R.id.listProductQuantity)).setText(
                getString(R.string.list_products_quantity, shoppingList.getProductQuantity(sku.getId())));
        // The listener is set on every bind because a recycled row may still hold the previous
        // SKU's listener.
        row.findViewById(R.id.listProductRemove).setOnClickListener(v -> removeSku(sku));

        return row;
    }

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A screen restored without its list has nothing to show, so it goes back.
        if (shoppingList == null) {
            // With a null view the framework does not call onViewCreated, so the shoppingList
            // reads there are never reached.
            shoppingActions.onGoBack();

            return null;
        }

        return inflater.inflate(R.layout.fragment_shopping_list_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shoppingActions.onScreenShown("PRODUCTS_LIST");

        ((TextView) view.findViewById(R.id.listProductsTitle)).setText(shoppingList.getName());
        progress = view.findViewById(R.id.listProductsProgress);
        message = view.findViewById(R.id.listProductsMessage);
        // Tapping the empty or error message reloads the whole list.
        message.setOnClickListener(v -> loadList());

        ListView productsList = view.findViewById(R.id.listProducts);
        // The layout resource is 0 because getView is overridden and bindRow inflates the rows
        // itself.
        adapter = new ArrayAdapter<Sku>(view.getContext(), 0, skus) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                return bindRow(position, row, parent);
            }
        };
        productsList.setAdapter(adapter);
        // The row position indexes skus, which matches the adapter's data because both use the
        // same list.
        productsList.setOnItemClickListener((parent, row, position, id) ->
                shoppingActions.onOpenProduct(skus.get(position).getProductId()));

        loadList();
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
