/*
 * Shows the saved store's web page in the inherited web view. The URL is rebuilt on view creation
 * and on every reload.
 */
package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Store;

public class StoreWebFragment extends WebViewFragment {

	private String buildUrl() {
		// Restored on each call, so a reload picks up a changed store.
		Store store = Store.restore(CustomApplication.getInstance().getApplicationContext());
        if (AppUtils.isNullOrEmpty(store.getBaseUrl()) || AppUtils.isNullOrEmpty(AppConfig.getDefaultConfig().getTenantId())) {
            return AppConfig.getDefaultConfig().getContactUrl();
        }
        // Joined with no separator: base "B" and tenant "T" give "BT". If either is empty, the
        // contact URL is used.
        return store.getBaseUrl() + AppConfig.getDefaultConfig().getTenantId();
	}

	@Override
	public void reloadData() {
		super.reloadData();
		setUrl(buildUrl());
		webView.loadUrl(url);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setUrl(buildUrl());
		setupWebView(view);
	}
}
