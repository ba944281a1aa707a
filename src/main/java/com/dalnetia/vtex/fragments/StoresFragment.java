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
 * The drawer's "STORES" screen: the physical stores of the selected store's map list, with
 * address, opening hours and phone.
 */
public class StoresFragment extends BackHandledFragment {

    private ListView storesList;
    private View progress;
    private TextView message;

    private void loadStores() {
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);

        final Activity activity = getActivity();
        Store.getMapStores(activity, new ErrorResultCallback() {
            @Override
            public void error(Object error) {
                activity.runOnUiThread(() -> showError());
            }

            @Override
            public void run(Object result) {
                activity.runOnUiThread(() -> showStores(activity, (List<Store>) result));
            }

            @Override
            public void run(Object obj, Object key) {}
        });
    }

    /**
     * The second line joins the address, city, hours and phone that the store has.
     */
    private void showStores(Activity activity, List<Store> stores) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store store : stores) {
            StringBuilder details = new StringBuilder();
            for (String detail : new String[] {store.getAddress(), store.getCity(), store.getSchedule(), store.getPhone()}) {
                if (detail != null && !detail.isEmpty()) {
                    if (details.length() > 0) {
                        details.append("\n");
                    }
                    details.append(detail);
                }
            }

            Map<String, String> row = new HashMap<>();
            row.put("name", store.getName());
            row.put("details", details.toString());
            rows.add(row);
        }

        storesList.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "details"}, new int[] {android.R.id.text1, android.R.id.text2}));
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

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shoppingActions.onOpenPage("STORES");

        ((TextView) view.findViewById(R.id.storeListTitle)).setText(R.string.stores_title);
        storesList = view.findViewById(R.id.storeList);
        progress = view.findViewById(R.id.storeListProgress);
        message = view.findViewById(R.id.storeListMessage);
        message.setOnClickListener(v -> loadStores());

        loadStores();
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
