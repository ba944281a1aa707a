package com.dalnetia.vtex.callbacks;

/**
 * Receives a submitted message with its type, or a dismissal.
 */
public interface SubmitListener {
    void onSubmit(String message, String messageType);

    void onDismiss();
}
