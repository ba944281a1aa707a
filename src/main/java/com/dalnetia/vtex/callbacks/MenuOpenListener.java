package com.dalnetia.vtex.callbacks;

/**
 * Signals that an operation completed.
 */
public interface MenuOpenListener {
    void onMenuOpened();
}
