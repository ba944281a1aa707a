package com.dalnetia.vtex.fragments;

/**
 * Product page opened by one key and value ("pi" id, "pl" link or "pe" EAN); see
 * ProductPageFragment.newInstance.
 */
public class KeyValueFragment extends ProductDetailFragment {
}
