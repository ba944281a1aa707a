/*
 * Receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.views.ObservableScrollView;

public interface ScrollListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
