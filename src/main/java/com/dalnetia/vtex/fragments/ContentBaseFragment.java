package com.dalnetia.vtex.fragments;

/**
 * Base for plain content screens without Back handling, such as the fragments placed in the
 * activity layouts.
 */
public abstract class ContentBaseFragment extends BaseFragment {
}
