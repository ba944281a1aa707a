/*
 * Thin subclass that passes its root ViewGroup straight to PageButtonHolder.
 */
package com.dalnetia.vtex.holders;

import android.view.ViewGroup;

public class ViewGroupViewHolder extends PageButtonHolder {
    public ViewGroupViewHolder(ViewGroup root) {
        super(root);
    }
}
