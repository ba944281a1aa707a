package com.dalnetia.vtex.callbacks;

/**
 * The coupons screen as its pages see it: progress overlay, instructions, coupons page and messages.
 */
public interface ViewListener {
    void onShowInstructions();

    void onHideProgress();

    void onShowProgress();

    void onCancel();

    void onShowCoupons();

    void onShowMessage(int messageId);
}
