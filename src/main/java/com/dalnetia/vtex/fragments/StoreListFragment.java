/*
 * A template for store lists. Subclasses supply fetchStores, getDetails and getTitle. loadStores
 * shows the progress, calls fetchStores and posts the result or the error to the UI thread, where
 * showStores refills stores and builds a new two-line SimpleAdapter from it. stores and storesList
 * are package-visible so subclasses can read them, for example to map a tapped row to its store.
 * The message view serves as both the empty notice and the retry control.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ErrorResultCallback;
import com.dalnetia.vtex.models.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of stores, one row each with the name and a second line of details, loaded with a
 * progress and a retry message. The store picker and the drawer's "STORES" screen are built on it.
 */
abstract class StoreListFragment extends BackHandledFragment {

    /**
     * Rows are built in the same order as this list, so a row position indexes it directly.
     */
    final List<Store> stores = new ArrayList<>();

    ListView storesList;
    private View progress;
    private TextView message;

    /** Fetches the stores this list shows. */
    abstract void fetchStores(Activity activity, ErrorResultCallback callback);

    /** The row's second line. */
    abstract String getDetails(Store store);

    /**
     * A string resource id, which onViewCreated sets as the title.
     */
    abstract int getTitle();

    void loadStores() {
        // storesList is set in onViewCreated together with progress and message, so this check
        // also covers them and makes calls made before the view exists do nothing.
        if (storesList == null) {
            return;
        }

        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);

        final Activity activity = getActivity();
        fetchStores(activity, new ErrorResultCallback() {
            @Override
            public void error(Object error) {
                activity.runOnUiThread(() -> showError());
            }

            @Override
            public void run(Object result) {
                // The result is cast to a List of Store, so fetchStores implementations must
                // deliver exactly that.
                activity.runOnUiThread(() -> showStores(activity, (List<Store>) result));
            }

            @Override
            public void run(Object obj, Object key) {}
        });
    }

    private void showStores(Activity activity, List<Store> result) {
        stores.clear();
        stores.addAll(result);

        List<Map<String, String>> rows = new ArrayList<>();
        for (Store store : stores) {
            Map<String, String> row = new HashMap<>();
            row.put("name", store.getName());
            row.put("details", getDetails(store));
            rows.add(row);
        }

        // A new adapter is built on each load, and the "name" and "details" keys map to the two
        // text lines of the platform's two-line row layout.
        storesList.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "details"}, new int[] {android.R.id.text1, android.R.id.text2}));
        progress.setVisibility(View.GONE);
        // An empty result shows the empty notice, which can be tapped to reload.
        if (stores.isEmpty()) {
            message.setText(R.string.stores_empty);
            message.setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        progress.setVisibility(View.GONE);
        message.setText(R.string.stores_retry);
        message.setVisibility(View.VISIBLE);
    }

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.storeListTitle)).setText(getTitle());
        storesList = view.findViewById(R.id.storeList);
        progress = view.findViewById(R.id.storeListProgress);
        message = view.findViewById(R.id.storeListMessage);
        message.setOnClickListener(v -> loadStores());

        // Each new view loads the stores again.
        loadStores();
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
