package com.dalnetia.vtex.callbacks;

/**
 * Receives messages and is told when they end.
 */
public interface MessageListener extends Finishable {

    void onMessageReceived(String message);

}
