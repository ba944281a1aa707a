/*
 * Points the web view at the configured cancel-order URL, setting it after the base class's
 * onViewCreated and before setupWebView is called with the view.
 */
package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalnetia.vtex.config.AppConfig;

/**
 * Order cancellation page ("CANCEL_ORDERS"), opened from an order's cancel button.
 */
public class DefaultWebViewFragment extends WebViewFragment {

	public static DefaultWebViewFragment newInstance() {
		return new DefaultWebViewFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setUrl(AppConfig.getDefaultConfig().getCancelOrderUrl());
		setupWebView(view);
	}
}
