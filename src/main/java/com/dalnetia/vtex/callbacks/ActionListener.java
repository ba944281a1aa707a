/*
 * A single no-argument callback, invoked when an action happens.
 */
package com.dalnetia.vtex.callbacks;

public interface ActionListener {

    void onAction();

}
