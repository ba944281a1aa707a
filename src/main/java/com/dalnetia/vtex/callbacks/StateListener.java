package com.dalnetia.vtex.callbacks;

/**
 * Lifecycle hooks for an owner's init, start, pause and stop.
 */
public interface StateListener {

    void onInit();

    void onStart2();

    void onShowSearch();

    void onStop2();

}
