package com.dalnetia.vtex.callbacks;

/**
 * Signals that an operation completed.
 */
public interface CompletionListener {
    void onComplete();
}
