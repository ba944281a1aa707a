package com.dalnetia.vtex.callbacks;

/**
 * Page visibility and paging events.
 */
public interface OptionsHeaderListener {
    void onCancelClicked();
    void onSelectClicked();
    void onDeleteClicked();
    void onAddToCartClicked();
}
