/*
 * Adds nothing to SelectorAdapter; its constructor only forwards the context.
 */
package com.dalnetia.vtex.adapters;

import android.content.Context;

public class CompactSelectorAdapter extends SelectorAdapter {

    public CompactSelectorAdapter(Context context) {
        super(context);
    }
}
