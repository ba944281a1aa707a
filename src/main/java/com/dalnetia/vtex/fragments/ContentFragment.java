/*
 * Adds no members; it behaves exactly as ContentBaseFragment does.
 */
package com.dalnetia.vtex.fragments;

public class ContentFragment extends ContentBaseFragment {
}
