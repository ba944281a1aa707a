/*
 * Generic callback taking a value, or a value and a key.
 */
package com.dalnetia.vtex.callbacks;

public interface ResultCallback2<T> {

    void run(T obj);

    void run(T obj, Object key);

}
