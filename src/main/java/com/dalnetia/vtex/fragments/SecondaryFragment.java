/*
 * Adds no members; it behaves exactly as SecondaryBaseFragment does.
 */
package com.dalnetia.vtex.fragments;

public class SecondaryFragment extends SecondaryBaseFragment {
}
