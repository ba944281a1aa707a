/*
 * Lists the signed-in user's shopping lists and lets them be opened, deleted or added to the cart.
 * On view creation it requests the lists; FetchListsCallback refills the shared lists field and
 * calls fetchProducts, which loads the products for every SKU in them before handing the lists to
 * the adapter. The stored products then let SKU ids from the lists be turned into Sku objects when
 * lists are added to the cart. The progress view stays visible from start to finish of each load
 * or delete, and the back and create-list handlers check it.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.SearchableSelectorAdapter;
import com.dalnetia.vtex.callbacks.PageListener;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.callbacks.ShoppingListSelection;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.data.ShoppingListsService;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.AuthRetryHandler;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.models.User;
import com.dalnetia.vtex.views.CartCartelMessage;
import com.dalnetia.vtex.views.CustomAlertDialog;
import com.dalnetia.vtex.views.OptionsHeaderLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingListsFragment extends BackHandledFragment implements ShoppingListSelection, PageListener {

    /**
     * Base for the shopping-list service callbacks. When authentication cannot be recovered while
     * the lists are still shown, it signs the user out and asks for sign-in again, with the lists
     * section as the return point.
     */
    abstract class AuthenticatedCallback<T> extends AuthRetryHandler<T> {

        AuthenticatedCallback(Context context) {
            super(context);
        }

        @Override
        protected void onAuthFailed() {
            // onDetach clears tracker, so an auth failure that arrives after the fragment is
            // detached does nothing.
            if (tracker == null) {
                return;
            }
            tracker.signOut();
            tracker.onOpenSignIn("LISTS");
        }
    }

    /**
     * Shared with FetchListsCallback and handed to the adapter through setLists, so it is cleared
     * and refilled rather than replaced.
     */
    final List<ShoppingList> lists = new ArrayList<>();
    /**
     * Package-private so the callbacks can update it; it is created in onCreateView.
     */
    SearchableSelectorAdapter adapter;

    private RelativeLayout progressLayout;

    private OptionsHeaderLayout optionsHeader;
    private FloatingActionButton createListFab;
    private CartCartelMessage cartMessage;

    /**
     * Filled only once the catalog fetch succeeds; until then findSkuById finds nothing, so adding
     * lists to the cart adds no items.
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Sends a delete request for the given list ids through deleteLists. A null activity means the
     * fragment is detached, so nothing is sent and the callback never fires.
     */
    final void requestDeleteLists(Activity activity, List<Integer> ids, AuthenticatedCallback<Object> callback) {
        if (activity == null) {
            return;
        }

        ShoppingListsService.getInstance(activity).deleteLists(ids, callback);
    }

    /**
     * Uses the same null-activity rule as requestDeleteLists: a detached fragment sends no
     * request.
     */
    final void requestShoppingLists(Activity activity, AuthenticatedCallback<List<ShoppingList>> callback) {
        if (activity == null) {
            return;
        }

        ShoppingListsService.getInstance(activity).getLists(callback);
    }

    /**
     * Posts to the UI thread, so the callbacks may call it from any thread.
     */
    final void hideProgress() {
        setProgressVisibilityOnUi(View.GONE);
    }

    /**
     * The progress view is hidden first, so a failed load or delete does not leave the screen
     * blocked.
     */
    final void showError(String msg) {
        hideProgress();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    final void fetchProducts() {
        // Collects distinct SKU ids across all lists in first-seen order; for example, lists
        // holding [a, b] and [b, c] give [a, b, c].
        final List<String> skusIds = new ArrayList<>();

        for (ShoppingList list : lists) {
            for (String skuId : list.getSkusList()) {
                if (!skusIds.contains(skuId)) {
                    skusIds.add(skuId);
                }
            }
        }

        // With no SKUs there is nothing to look up, so the catalog call is skipped and the lists
        // are shown straight away.
        if (skusIds.isEmpty()) {
            hideProgress();
            adapter.setLists(lists);

            return;
        }

        // Captured now because the reply can arrive after the fragment is detached, when
        // getActivity would return null.
        final Activity currentActivity = getActivity();
        CatalogApi.fetchProductsBySkus(getActivity(), skusIds, new ResponseCallback<List<Product>>() {

            private void showFetchError() {
                adapter.setLists(lists);
                // The user may have left the lists while the products were fetched.
                if (isAdded()) {
                    showError(getString(R.string.errorOccurred));
                }
            }

            // Stores the fetched products for findSkuById before the lists are shown.
            private void showProducts(final List<Product> products) {
                ShoppingListsFragment.this.products = products;
                adapter.setLists(lists);
                hideProgress();
            }

            @Override
            public void onResponse(final List<Product> products) {
                // Runs on the callback's thread, before the switch to the UI thread, so the lists
                // are updated before the adapter shows them.
                if (AppConfig.getDefaultConfig().isExpressOnly()){
                    for (ShoppingList list : lists) {
                        list.updateAvailability(products);
                    }
                }

                if (currentActivity != null) {
                    currentActivity.runOnUiThread(() -> showProducts(products));
                }
            }

            @Override
            public void onError(String msg) {
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(() -> showFetchError());
                }
            }

            @Override
            public void onUnauthorized() {
                // An unauthorized reply is treated as a plain fetch error, with no redirect to
                // sign-in.
                onError(currentActivity != null ? currentActivity.getString(R.string.errorOccurred) : null);
            }
        });
    }

    /**
     * Scans every product's SKUs in order and stops at the first id that matches without regard to
     * case; returns null when nothing matches.
     */
    private Sku findSkuById(String skuId) {
        Sku matchedSku = null;
        for (int i = 0; i < products.size() && matchedSku == null; i++) {
            ArrayList<Sku> productSkus = products.get(i).getSkus();
            for (int j = 0; j < productSkus.size() && matchedSku == null; j++) {
                if (productSkus.get(j).getId().equalsIgnoreCase(skuId)) {
                    matchedSku = productSkus.get(j);
                }
            }
        }
        return matchedSku;
    }

    /**
     * Collects the ids of the selected lists; on success the callback removes the same selection
     * from the adapter.
     */
    private void deleteSelectedLists() {
        showProgress();

        List<Integer> ids = new ArrayList<>();
        for (ShoppingList list : adapter.getSelectedLists()) {
            ids.add(list.getId());
        }

        Activity activity = getActivity();
        // The activity serves both as the callback's context and as the activity used to reach the
        // UI thread.
        requestDeleteLists(activity, ids, new AddListsToCartCallback(this, activity, activity, ids));
    }

    // FETCH LISTS
    private void fetchShoppingLists() {
        Activity activity = getActivity();
        requestShoppingLists(activity, new FetchListsCallback(this, activity, activity));
    }

    // --- PROGRESS ---
    private void showProgress() {
        setProgressVisibilityOnUi(View.VISIBLE);
    }

    /**
     * Touches the view directly, so it must run on the UI thread; other code goes through
     * setProgressVisibilityOnUi.
     */
    private void setProgressVisibility(int visibility) {
        progressLayout.setVisibility(visibility);
    }

    private void setProgressVisibilityOnUi(final int visibility) {
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> setProgressVisibility(visibility));
        }
    }
    // ---

    // --- USER CLICK HANDLERS ---
    private void onCreateListClick(View view) {
        // Create-list is ignored while a load or delete is in progress.
        if (progressLayout.getVisibility() == View.GONE) {
            tracker.onOpenCreateList();
        }
    }

    private void onDeleteConfirmed(CustomAlertDialog dialog, View view) {
        dialog.dismiss();
        deleteSelectedLists();
    }
    //---

    // --- CART CARTEL ---
    private void showListAddedMessage(boolean severalLists) {
        tracker.onCartUpdated();

        int message = severalLists ? R.string.lists_added : R.string.list_added;
        cartMessage.setText(message);
        cartMessage.show();
    }
    // ---

    private boolean isSelectionActive() {
        return adapter.isInSelectionMode();
    }

    // --- PAGE LISTENER ---
    @Override
    public void onCancelClicked() {
        showSelectionMode();
    }

    /**
     * Adds every selected list to the cart, merging quantities of a SKU that appears in more than
     * one list.
     */
    @Override
    public void onAddToCartClicked() {
        // Does nothing when no list is selected or while the cart message is still showing.
        if (adapter.getSelectedLists().isEmpty() || cartMessage.isShown()) {
            return;
        }

        if (Cart.getInstance().isExpressModeCartLimitReachedOrExceeded()){
            showExpressLimitDialog(false);
            return;
        }

        // Keys are the Sku objects returned by findSkuById, so the same id always maps to the same
        // key; for example, SKU X with quantity 2 in list A and 3 in list B ends as X -> 5.
        Map<Sku, Integer> skusAndQuantity = new HashMap<>();

        for (ShoppingList checkedList : adapter.getSelectedLists()) {
            for (String skuId : checkedList.getSkusList()) {
                Sku sku = findSkuById(skuId);

                // SKU ids with no fetched product are skipped and do not count as conflicts.
                if (sku != null) {
                    Integer quantity = checkedList.getProductQuantity(sku.getId());
                    if (skusAndQuantity.containsKey(sku)) {
                        quantity += skusAndQuantity.get(sku);
                    }
                    skusAndQuantity.put(sku, quantity);
                }
            }
        }

        boolean hasCrossDelivery = false;
        boolean hasReachedLimit = false;
        // SKUs that filterByCompatibility leaves out are not added; the size check below turns
        // that into the conflict dialog.
        List<Sku> compatibleSkus = Cart.getInstance().filterByCompatibility(new ArrayList<>(skusAndQuantity.keySet()));
        for (Sku compatibleSku : compatibleSkus) {
            Integer quantity = skusAndQuantity.get(compatibleSku);
            // The flags are ORed across all SKUs, so a single SKU over its limit, or with cross
            // delivery, is enough to show the dialog once.
            hasReachedLimit |= Cart.getInstance().isSkuCartLimitExceeded(compatibleSku, quantity);
            Cart.getInstance().addItemQuantity(compatibleSku, getActivity(), quantity, true);
            hasCrossDelivery |= compatibleSku.hasCrossDelivery();
        }

        // Shown whenever at least one SKU reached the cart, even if others conflicted.
        if(!compatibleSkus.isEmpty()){
            showListAddedMessage(true);
        }

        // A size difference means at least one SKU was dropped as incompatible.
        if (compatibleSkus.size() != skusAndQuantity.keySet().size()) {
            showCartConflictDialog(false);
        }

        if (hasReachedLimit) {
            showCartLimitDialog();
        }

        if (hasCrossDelivery) {
            AppUtils.showCrossDeliveryDialog(getActivity(), false, null);
        }
    }

    /**
     * Asks for confirmation before deleting; the deletion itself starts in onDeleteConfirmed.
     */
    @Override
    public void onDeleteClicked() {
        int selectedCount = adapter.getSelectedLists().size();

        if (cartMessage.isShown() || selectedCount == 0) {
            return;
        }

        CustomAlertDialog deleteDialog = new CustomAlertDialog(getActivity());
        // Singular text for exactly one selected list, plural text otherwise.
        deleteDialog.setDescription(
                (selectedCount == 1) ? R.string.delete_single_shopping_list_alert : R.string.delete_many_shopping_lists_alert
        );
        deleteDialog.setAcceptButton(R.string.delete, view -> onDeleteConfirmed(deleteDialog, view));
        deleteDialog.setCancelText(R.string.cancel);
        deleteDialog.show();
    }

    /**
     * Leaves selection mode, toggles the header options and shows the create-list button again;
     * onCancelSelection does the reverse.
     */
    public void showSelectionMode() {
        adapter.exitSelectionMode();
        optionsHeader.toggleOptions();
        createListFab.setVisibility(View.VISIBLE);
    }
    // ---

    // --- SHOPPING LIST SELECTION ---
    @Override
    public void onAdd(ShoppingList shoppingList) {
        // Opening a list is left to the tracker.
        tracker.onListSelected(shoppingList);
    }

    /**
     * Adds a single list to the cart, following the same steps as onAddToCartClicked but with no
     * merging across lists.
     */
    @Override
    public void onEdit(ShoppingList shoppingList) {
        if (shoppingList.isEmpty() || cartMessage.isShown()) {
            return;
        }

        if (Cart.getInstance().isExpressModeCartLimitReachedOrExceeded()) {
            showExpressLimitDialog(false);
            return;
        }

        Cart cart = Cart.getInstance();
        Activity activity = getActivity();

        boolean hasCrossDelivery = false;
        boolean hasReachedLimit = false;

        // SKUs without a fetched product are left out here, so only incompatible SKUs make the
        // sizes differ below.
        List<Sku> listSkus = new ArrayList<>();
        for (String skuId : shoppingList.getSkusList()) {
            Sku sku = findSkuById(skuId);

            if (sku != null) {
                listSkus.add(sku);
            }
        }
        List<Sku> compatibleSkus = cart.filterByCompatibility(listSkus);
        for (Sku sku : compatibleSkus) {
            int quantity = shoppingList.getProductQuantity(sku.getId());
            hasReachedLimit |= Cart.getInstance().isSkuCartLimitExceeded(sku, quantity);
            cart.addItemQuantity(sku, activity, quantity, true);
            hasCrossDelivery |= sku.hasCrossDelivery();
        }

        if (!compatibleSkus.isEmpty()) {
            showListAddedMessage(false);
        }

        if (compatibleSkus.size() != listSkus.size()) {
            showCartConflictDialog(false);
        }

        if (hasReachedLimit) {
            showCartLimitDialog();
        }

        if (hasCrossDelivery) {
            AppUtils.showCrossDeliveryDialog(getActivity(), false, null);
        }
    }

    /**
     * Entering selection mode hides the create-list button and switches the header options.
     */
    @Override
    public void onCancelSelection() {
        optionsHeader.toggleOptions();
        createListFab.setVisibility(View.GONE);
    }

    /**
     * Tapping select starts selection mode unless the cart message is still visible.
     */
    @Override
    public void onSelectClicked() {
        if(cartMessage.isShown()){
            return;
        }
        adapter.startSelection();
    }
    // ---

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    // --- FRAGMENT UI ---
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A signed-out user is sent to sign-in, with the lists section as the return point.
        if (!User.isLogged(getActivity())) {
            tracker.popBackStackSafely();
            tracker.onOpenSignIn("LISTS");

            // With no view returned, none of the view fields or the adapter are set up.
            return null;
        }
        tracker.onScreenShown("LISTS");

        View view = inflater.inflate(R.layout.fragment_shopping_lists, container, false);

        progressLayout = view.findViewById(R.id.progress);

        optionsHeader = view.findViewById(R.id.shopping_lists_options_layout);
        optionsHeader.setTitle(R.string.list_title);
        optionsHeader.setListener(this);

        createListFab = view.findViewById(R.id.shopping_lists_create_new_list_fab);
        createListFab.setOnClickListener(v -> onCreateListClick(v));

        cartMessage = view.findViewById(R.id.shopping_lists_cart_cartel);

        RecyclerView listsRecyclerView = view.findViewById(R.id.shopping_lists_recycler_view);
        listsRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SearchableSelectorAdapter(view.getContext(), this);
        listsRecyclerView.setAdapter(adapter);

        // Started only after the progress view and adapter exist, because the callbacks use both.
        fetchShoppingLists();

        return view;
    }
    // ---

    // --- BACK HANDLER ---
    @Override
    public boolean handlesBackPress() {
        // Back is consumed when it ends selection mode or while the progress view is showing; for
        // example, a back press during a delete is swallowed.
        boolean selectionActive = isSelectionActive();
        if (selectionActive) {
            showSelectionMode();
        }
        return selectionActive || progressLayout.getVisibility() == View.VISIBLE;
    }
    // ---

    // --- SUPPORT ---
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing tracker lets late callbacks, such as onAuthFailed, detect the detached state.
        if (tracker != null) tracker = null;
    }
    // ---

    // --- ACTIVITY RESULT ---
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful create-list result carries the new list as JSON, which is added to both the
        // shared lists and the adapter.
        if (resultCode == Activity.RESULT_OK) {
            ShoppingList list = new Gson().fromJson(data.getStringExtra("NEW_LIST"), ShoppingList.class);
            lists.add(list);
            adapter.addList(list);
        }
        else {
            // Any other result that asks for sign-in signs the user out and reopens sign-in with
            // the lists section as the return point.
            if (data != null && data.hasExtra("REQUEST_SIGN_IN")) {
                tracker.signOut();
                tracker.onOpenSignIn("LISTS");
            }
        }
    }
    // ---

    @Override
    public boolean isLoading() {
        return true;
    }
}
