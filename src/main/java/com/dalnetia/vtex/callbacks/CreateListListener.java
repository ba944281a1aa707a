package com.dalnetia.vtex.callbacks;

/**
 * Reports that a process started and then relays status messages.
 */
public interface CreateListListener {

    void onCreateCancelled();

    void onCreateList(String name);

}
