/*
 * A single callback telling the listener that the work is done.
 */
package com.dalnetia.vtex.callbacks;

public interface Finishable {

    void onDone();

}
