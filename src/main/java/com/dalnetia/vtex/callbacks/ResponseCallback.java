/*
 * Three outcomes: a typed response, an error with status text, or unauthorized.
 */
package com.dalnetia.vtex.callbacks;

public interface ResponseCallback<T> {

    void onResponse(T response);

    void onError(String statusText);

    void onUnauthorized();

}
