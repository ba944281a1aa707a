/*
 * Lets a screen follow the scroll position: the owner registers a ScrollListener, and each scroll
 * change is passed on to it after the ScrollView's own handling.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dalnetia.vtex.callbacks.ScrollListener;

/**
 * ScrollView that reports every scroll change to its listener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Null until it is set, and scroll changes are not reported while it stays null.
     */
    private ScrollListener scrollViewListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so the listener gets the new and old offsets of a finished
        // change, e.g. y 300 and oldy 250.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
