package com.dalnetia.vtex.fragments;

/**
 * The product page ("PRODUCT"); adds nothing to ProductPageFragment.
 */
public class ProductDetailFragment extends ProductPageFragment {
}
