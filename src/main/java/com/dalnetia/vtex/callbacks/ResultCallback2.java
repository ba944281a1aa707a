package com.dalnetia.vtex.callbacks;

/**
 * Result callback with a plain form and a form that also carries a key.
 */
public interface ResultCallback2 {

    void run(Object obj);

    void run(Object obj, Object key);

}
