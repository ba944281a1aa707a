/*
 * Shows the image of an AppAvailabilityStatus, passed as JSON in the arguments, across the whole
 * fragment view, tinted with its background colour when one is given. While the fragment is
 * resumed, a Timer asks AppAvailabilityCache for the status every five minutes. Once a status
 * reports not blocked, the timer is cancelled and the fragment navigates back on the UI thread.
 * Tapping the image opens the status's image link.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.data.AppAvailabilityCache;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.AppAvailabilityStatus;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class AppBlockedFragment extends BackHandledFragment {
	/**
	 * Set in onCreate and read by onViewCreated and openAppStore; the status each check delivers
	 * is a callback parameter and is not stored here.
	 */
	private AppAvailabilityStatus status;
	private Timer refreshTimer;

	/**
	 * The status is kept in the arguments, so a fragment the system recreates reads it again.
	 */
	public static AppBlockedFragment newInstance(AppAvailabilityStatus status) {
		AppBlockedFragment instance = new AppBlockedFragment();
		Bundle arguments = new Bundle();
		arguments.putString("status", new Gson().toJson(status));
		instance.setArguments(arguments);
		return instance;
	}

	private void setStatus(AppAvailabilityStatus status) {
		this.status = status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatus(new Gson().fromJson(getArguments().getString("status"), AppAvailabilityStatus.class));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_app_blocked, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new Timer on every resume, because onPause cancels the old one and a cancelled Timer
		// cannot schedule again.
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkAppAvailability();
			}
		}, 300000L, 300000L); // First check after 5 minutes, then every 5 minutes
	}

	@Override
	public void onPause() {
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
		}
		super.onPause();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		shoppingActions.onScreenShown("APP_BLOCKED");

		// The layout's root view is cast to ImageView, so fragment_app_blocked must have an
		// ImageView as its root.
		Picasso.with(getActivity()).load(status.getImageUrl()).into((ImageView)view);
		view.setOnClickListener(v -> openAppStore(v));
		// Only null or empty colours are skipped; any other string must be one Color.parseColor
		// accepts, or it throws IllegalArgumentException.
		if(!AppUtils.isNullOrEmpty(status.getBackgroundColor())) {
			view.setBackgroundColor(Color.parseColor(status.getBackgroundColor()));
		}
	}

	private void checkAppAvailability() {
		AppAvailabilityCache.getInstance(getActivity()).getStatus(new ResponseCallback<AppAvailabilityStatus>() {
			@Override
			public void onResponse(AppAvailabilityStatus status) {
				Activity activity = getActivity();
				// Only an unblocked status, with the fragment still attached, ends the polling;
				// errors and unauthorized replies are ignored and the next tick tries again.
				if(!status.isBlocked() && activity != null) {
					refreshTimer.cancel();
					refreshTimer.purge();
					// The check runs on the Timer's thread, and navigation touches views, so it is
					// posted to the main thread.
					activity.runOnUiThread(() -> navigateBack());
				}
			}

			@Override
			public void onError(String s) {

			}

			@Override
			public void onUnauthorized() {

			}
		});
	}

	private void navigateBack() {
		shoppingActions.onNavigateBack();
	}
	
	private void openAppStore(View view) {
		// The tap target is the status's image link, not the image URL loaded above.
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(status.getImageLink()));
		startActivity(webIntent);
	}

	@Override
	public boolean handlesBackPress() {
		return false;
	}
	
}
