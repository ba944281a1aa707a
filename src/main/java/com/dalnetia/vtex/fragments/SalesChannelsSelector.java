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
import com.dalnetia.vtex.callbacks.StoreListener;
import com.dalnetia.vtex.models.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store picker. It lists the stores (sales channels) and reports the one tapped to the hosting
 * activity's StoreListener: SalesChannels on the first start, Main when the store is changed.
 */
public class SalesChannelsSelector extends BackHandledFragment {

    private final List<Store> stores = new ArrayList<>();

    private ListView channelsList;
    private View progress;
    private TextView message;

    /**
     * Loads the stores again, for example after a location fix. Does nothing before the view
     * exists, since onViewCreated loads them anyway.
     */
    public void reloadChannels() {
        if (channelsList == null) {
            return;
        }

        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);

        final Activity activity = getActivity();
        Store.getStores(activity, new ErrorResultCallback() {
            @Override
            public void error(Object error) {
                activity.runOnUiThread(() -> showError());
            }

            @Override
            public void run(Object result) {
                activity.runOnUiThread(() -> showChannels(activity, (List<Store>) result));
            }

            @Override
            public void run(Object obj, Object key) {}
        });
    }

    /**
     * Each row shows the store name and its address.
     */
    private void showChannels(Activity activity, List<Store> result) {
        stores.clear();
        stores.addAll(result);

        List<Map<String, String>> rows = new ArrayList<>();
        for (Store store : stores) {
            Map<String, String> row = new HashMap<>();
            row.put("name", store.getName());
            row.put("address", store.getAddress());
            rows.add(row);
        }

        channelsList.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "address"}, new int[] {android.R.id.text1, android.R.id.text2}));
        progress.setVisibility(View.GONE);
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

    private void onChannelClick(int position) {
        ((StoreListener) getActivity()).onStoreSelected(stores.get(position));
    }

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.storeListTitle)).setText(R.string.sales_channels_title);
        channelsList = view.findViewById(R.id.storeList);
        progress = view.findViewById(R.id.storeListProgress);
        message = view.findViewById(R.id.storeListMessage);

        channelsList.setOnItemClickListener((parent, row, position, id) -> onChannelClick(position));
        message.setOnClickListener(v -> reloadChannels());

        reloadChannels();
    }

    /**
     * Main calls this before showing the picker again.
     */
    @Override
    public void reloadData() {
        reloadChannels();
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
