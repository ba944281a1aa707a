package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ErrorResultCallback;
import com.dalnetia.vtex.callbacks.StoreListener;
import com.dalnetia.vtex.models.Store;

/**
 * Store picker. It lists the stores (sales channels) and reports the one tapped to the hosting
 * activity's StoreListener: SalesChannels on the first start, Main when the store is changed.
 */
public class SalesChannelsSelector extends StoreListFragment {

    /**
     * Loads the stores again, for example after a location fix. Does nothing before the view
     * exists, since onViewCreated loads them anyway.
     */
    public void reloadChannels() {
        loadStores();
    }

    @Override
    void fetchStores(Activity activity, ErrorResultCallback callback) {
        Store.getStores(activity, callback);
    }

    /**
     * Each row shows the store name and its address.
     */
    @Override
    String getDetails(Store store) {
        // The address is each row's second line under the store name.
        return store.getAddress();
    }

    @Override
    int getTitle() {
        return R.string.sales_channels_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must implement StoreListener, or the cast fails on the tap.
        // position indexes stores, so the rows must follow that list.
        storesList.setOnItemClickListener((parent, row, position, id) ->
                ((StoreListener) getActivity()).onStoreSelected(stores.get(position)));
    }

    /**
     * Main calls this before showing the picker again.
     */
    @Override
    public void reloadData() {
        reloadChannels();
    }
}
