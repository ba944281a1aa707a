package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalnetia.vtex.config.AppConfig;

/**
 * Return policy ("REGRET") page, opened from the social icons when its URL is set.
 */
public class RegretFragment extends WebViewFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The return policy URL is set before setupWebView(view) runs.
		setUrl(AppConfig.getDefaultConfig().getReturnPolicyUrl());
		setupWebView(view);
	}
}
