package com.dalnetia.vtex.fragments;

/**
 * The search results screen; adds nothing to BaseSearchFragment.
 */
public class SearchFragment extends BaseSearchFragment {
}
