package com.dalnetia.vtex.callbacks;

/**
 * Page visibility and paging events.
 */
public interface PageListener {
    void onShowPage();
    void onHidePage();
    void onNextPage();
    void onPreviousPage();
}
