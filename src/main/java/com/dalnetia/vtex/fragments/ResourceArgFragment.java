package com.dalnetia.vtex.fragments;

import android.os.Bundle;

public class ResourceArgFragment extends CategoryListRenderer {
	/**
	 * The "g" argument is set only when groupId is non-null; otherwise the bundle stays empty.
	 */
	public static ResourceArgFragment newInstance(Integer groupId) {
		ResourceArgFragment fragment = new ResourceArgFragment();
		Bundle args = new Bundle();
		if (groupId != null) {
            args.putInt("g", groupId);
        }
		fragment.setArguments(args);
		return fragment;
	}
}
