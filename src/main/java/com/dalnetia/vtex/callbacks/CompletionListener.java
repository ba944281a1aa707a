package com.dalnetia.vtex.callbacks;

/**
 * Told when an item's floating menu opens.
 */
public interface CompletionListener {
    void onMenuOpened();
}
