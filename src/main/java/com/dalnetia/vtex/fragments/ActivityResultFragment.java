package com.dalnetia.vtex.fragments;

/**
 * The "LISTS" screen; adds nothing to ShoppingListsFragment.
 */
public class ActivityResultFragment extends ShoppingListsFragment {
}
