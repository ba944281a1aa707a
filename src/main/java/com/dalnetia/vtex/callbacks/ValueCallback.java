/*
 * Generic callback run with a single value of type T.
 */
package com.dalnetia.vtex.callbacks;

public interface ValueCallback<T> {

    void run(T value);

}
