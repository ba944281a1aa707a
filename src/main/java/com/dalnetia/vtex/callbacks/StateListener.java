package com.dalnetia.vtex.callbacks;

/**
 * Taps on the toolbar: the logo (onInit), the scanner, search and minicart icons.
 */
public interface StateListener {

    void onInit();

    void onScannerClicked();

    void onShowSearch();

    void onMinicartClicked();

}
