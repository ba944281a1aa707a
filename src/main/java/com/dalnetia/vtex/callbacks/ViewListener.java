package com.dalnetia.vtex.callbacks;

/**
 * Listener for view lifecycle and interaction events, including page changes by index.
 */
public interface ViewListener {
    void onShowInstructions();

    void onHideProgress();

    void onShowProgress();

    void onCancel();

    void onShowCoupons();

    void onShowMessage(int messageId);
}
