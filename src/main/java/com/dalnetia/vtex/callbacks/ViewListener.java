package com.dalnetia.vtex.callbacks;

/**
 * Listener for view lifecycle and interaction events, including page changes by index.
 */
public interface ViewListener {
    void onLoad();

    void onTap();

    void onHide();

    void onCancel();

    void onSelect();

    void onPageChanged(int i);
}
