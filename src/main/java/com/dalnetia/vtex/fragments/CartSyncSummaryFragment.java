package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bighouseapps.vtex.walmart.R;

/**
 * Static page showing one image, one title and one description, all given as resource ids.
 */
public class CartSyncSummaryFragment extends Fragment {
	private int imageRes;
	private int titleRes;
	private int descriptionRes;
	/**
	 * The ids are kept in fields, not arguments, so they are lost if the system recreates the
	 * fragment.
	 */
	public static CartSyncSummaryFragment newInstance(int imageRes, int titleRes, int descriptionRes) {
		CartSyncSummaryFragment instance = new CartSyncSummaryFragment();
		instance.imageRes = imageRes;
		instance.titleRes = titleRes;
		instance.descriptionRes = descriptionRes;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.cart_sync_summary_fragment, container, false);
		((ImageView) rootView.findViewById(R.id.cart_sync_summary_fragment_image)).setImageResource(imageRes);
		((TextView) rootView.findViewById(R.id.cart_sync_summary_fragment_title)).setText(titleRes);
		((TextView) rootView.findViewById(R.id.cart_sync_summary_fragment_description)).setText(descriptionRes);
		return rootView;
	}
}
