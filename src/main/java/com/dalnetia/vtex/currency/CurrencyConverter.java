package com.dalnetia.vtex.currency;

import com.dalnetia.vtex.callbacks.ValueCallback;

import java.io.Serializable;

/**
 * Serializable so an implementation can be passed inside a Bundle or Intent.
 */
public interface CurrencyConverter extends Serializable {

    /**
     * Converts the given [value] from its original currency to the specified one.
     * @param value to convert.
     * @param origCurrencyCode original currency code.
     * @param destCurrencyCode destination currency code.
     * @param callback with the final value.
     */
    void convertCurrency(double value, String origCurrencyCode, String destCurrencyCode, ValueCallback<String> callback);
}
