/*
 * A ResultCallback2 that adds a separate error path taking an object.
 */
package com.dalnetia.vtex.callbacks;

public interface ErrorResultCallback extends ResultCallback2 {

    void error(Object object);

}
