package com.dalnetia.vtex.callbacks;

/**
 * Taps on the buttons of a list's options header: cancel, select, delete and add to cart.
 */
public interface PageListener {
    void onCancelClicked();
    void onSelectClicked();
    void onDeleteClicked();
    void onAddToCartClicked();
}
