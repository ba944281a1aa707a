package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalnetia.vtex.config.AppConfig;

/**
 * Terms and customer service page, the drawer's "TERMS" item.
 */
public class StoreWebViewFragment extends WebViewFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The url must be set before setupWebView, which only loads a url that is not null.
		setUrl(AppConfig.getDefaultConfig().getAboutUrl());
		setupWebView(view);
	}
}
