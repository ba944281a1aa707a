package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;

/**
 * The "you are shopping at <store>" notice in Main's onlyChannelOverlay. Its buttons call Main's
 * keepShopping and changeStore from the layout.
 */
public class OnlyChannelFragment extends BaseFragment {

    private TextView storeNameText;
    private String storeName;

    /**
     * The name is kept until the view exists, so it may be set before or after creation.
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
        // Before the view exists storeNameText is null, so nothing is drawn yet and onViewCreated
        // shows the kept name.
        showStoreName();
    }

    private void showStoreName() {
        // Both are needed because the name may arrive before the view, or the view before the
        // name.
        if (storeNameText != null && storeName != null) {
            storeNameText.setText(getString(R.string.only_channel_store, storeName));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_only_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        storeNameText = view.findViewById(R.id.onlyChannelStoreName);
        // This shows a name that was set before the view was created.
        showStoreName();
    }
}
