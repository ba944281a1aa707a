package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.analytics.AnalyticsListener;

/**
 * Base for fragments that may handle the Back press. On start it registers itself
 * with the hosting activity as the selected fragment.
 */
public abstract class BackHandledFragment extends BaseFragment {
	protected BackHandlerInterface backHandler;
	protected AnalyticsListener analytics;

	/**
	 * @return whether this fragment handles the Back press itself.
	 */
	public abstract boolean handlesBackPress();
	public void onSelected() {}
	public void refreshData() {}
	public void reloadData() {}
	public boolean isLoading() { return false; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hosting activity must implement BackHandlerInterface, otherwise creation fails with
		// ClassCastException.
		if (!(getActivity() instanceof BackHandlerInterface)) {
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
		} else {
			backHandler = (BackHandlerInterface) getActivity();
			// Assumes the application is a CustomApplication.
			analytics = ((CustomApplication) getActivity().getApplication()).getAnalytics();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		//Mark this fragment as the selected fragment
		backHandler.setSelectedFragment(this);
	}

	/**
	 * Implemented by the hosting activity.
	 */
	public interface BackHandlerInterface {
		/** This is called by a fragment when it wants to set itself as the selected one */
		public void setSelectedFragment(BackHandledFragment backHandledFragment);
		/** This is called by a fragment to let the activity add a scroll listener */
		public void addScrollListener(View header);
		public void onBackPressed2();
		/** This is called by a fragment when the user scrolls its content down */
		public void onScrollDown();
	}
}
