package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search overlay of the main screen (R.id.search_overlay), inflating search_overlay.
 */
public class SearchOverlay extends SearchOverlayLayout {

    public SearchOverlay(Context context, AttributeSet attrs) {
        // Only the inflation constructor is provided.
        super(context, attrs, 0);
    }
}
