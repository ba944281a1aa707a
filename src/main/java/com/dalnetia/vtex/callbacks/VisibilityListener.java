package com.dalnetia.vtex.callbacks;

/**
 * Notified when something is shown or hidden.
 */
public interface VisibilityListener {

    void onShow();

    void onHide();

}
