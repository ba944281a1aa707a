package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ErrorResultCallback;
import com.dalnetia.vtex.models.Store;

/**
 * The drawer's "STORES" screen: the physical stores of the selected store's map list, with
 * address, opening hours and phone.
 */
public class StoresFragment extends StoreListFragment {

    @Override
    void fetchStores(Activity activity, ErrorResultCallback callback) {
        Store.getMapStores(activity, callback);
    }

    /**
     * The second line joins the address, city, hours and phone that the store has.
     */
    @Override
    String getDetails(Store store) {
        StringBuilder details = new StringBuilder();
        // The fixed order is address, city, hours, phone. Null or empty parts are skipped, and a
        // newline goes only between parts that are present. For example, an address and a phone
        // alone give "address\nphone", and no parts give "".
        for (String detail : new String[] {store.getAddress(), store.getCity(), store.getSchedule(), store.getPhone()}) {
            if (detail != null && !detail.isEmpty()) {
                if (details.length() > 0) {
                    details.append("\n");
                }
                details.append(detail);
            }
        }
        return details.toString();
    }

    @Override
    int getTitle() {
        return R.string.stores_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen is reported after super has already started the fetch.
        shoppingActions.onScreenShown("STORES");
    }
}
