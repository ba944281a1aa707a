package com.dalnetia.vtex.callbacks;

/**
 * The new-list form's answer: the name to create a list with, or a cancel.
 */
public interface StatusListener {

    void onCreateCancelled();

    void onCreateList(String name);

}
