/*
 * Shows one image, title and description, given as resource ids. newInstance stores the ids in the
 * arguments and onCreateView reads them back, so instances must come from newInstance.
 */
package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bighouseapps.vtex.walmart.R;

public class CartSyncSummaryFragment extends Fragment {
	private int imageRes;
	private int titleRes;
	private int descriptionRes;
	/**
	 * The ids are kept in the arguments, so a fragment the system recreates reads them again.
	 */
	public static CartSyncSummaryFragment newInstance(int imageRes, int titleRes, int descriptionRes) {
		CartSyncSummaryFragment instance = new CartSyncSummaryFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("imageRes", imageRes);
		arguments.putInt("titleRes", titleRes);
		arguments.putInt("descriptionRes", descriptionRes);
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments is null for an instance not made by newInstance, and a missing key reads as
		// 0.
		imageRes = getArguments().getInt("imageRes");
		titleRes = getArguments().getInt("titleRes");
		descriptionRes = getArguments().getInt("descriptionRes");
		View rootView = inflater.inflate(R.layout.cart_sync_summary_fragment, container, false);
		((ImageView) rootView.findViewById(R.id.cart_sync_summary_fragment_image)).setImageResource(imageRes);
		((TextView) rootView.findViewById(R.id.cart_sync_summary_fragment_title)).setText(titleRes);
		((TextView) rootView.findViewById(R.id.cart_sync_summary_fragment_description)).setText(descriptionRes);
		return rootView;
	}
}
