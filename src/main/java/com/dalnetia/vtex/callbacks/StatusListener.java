package com.dalnetia.vtex.callbacks;

/**
 * Reports that a process started and then relays status messages.
 */
public interface StatusListener {

    void onStarted();

    void onMessage(String statusMsg);

}
