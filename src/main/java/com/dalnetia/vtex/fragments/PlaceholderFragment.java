/*
 * Adds no members; it behaves exactly as HomeFragment does.
 */
package com.dalnetia.vtex.fragments;

public class PlaceholderFragment extends HomeFragment {
}
