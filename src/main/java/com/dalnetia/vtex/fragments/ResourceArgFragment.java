package com.dalnetia.vtex.fragments;

import android.os.Bundle;

public class ResourceArgFragment extends CategoryListRenderer {
	/**
	 * The "g" argument is set only when resId is non-null; otherwise the bundle stays empty.
	 */
	public static ResourceArgFragment newInstance(Integer resId) {
		ResourceArgFragment fragment = new ResourceArgFragment();
		Bundle args = new Bundle();
		if (resId != null) {
            args.putInt("g", resId);
        }
		fragment.setArguments(args);
		return fragment;
	}
}
