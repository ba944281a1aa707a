package com.dalnetia.vtex.fragments;

/**
 * Base for secondary screens, placed beside the main content rather than in it, so they take no
 * part in the Back handling.
 */
public abstract class SecondaryBaseFragment extends BaseFragment {
}
