/*
 * Converts a value with the cached multiplier from CurrencyService and passes the formatted text
 * to the callback.
 */
package com.dalnetia.vtex.currency;

import com.dalnetia.vtex.callbacks.ValueCallback;
import com.dalnetia.vtex.config.AppConfig;

public class DollarConverter implements CurrencyConverter {

    @Override
    public void convertCurrency(double value, String origCurrencyCode, String destCurrencyCode, final ValueCallback<String> callback) {
        CurrencyService.getInstance().getDollarMultiplier(origCurrencyCode, destCurrencyCode, multiplier -> {
            String finalValue;
            // Zero or negative, including the -1 failure value, leaves the value unconverted.
            // Example: 100 with multiplier 0.05 becomes 5 before formatting.
            if(multiplier <= 0) {
                finalValue = AppConfig.getDefaultConfig().formatCurrency(value);
            } else {
                // Converted value, shown with the U$S currency symbol.
                finalValue = AppConfig.getDefaultConfig().formatCurrency(value * multiplier).replace("$U", "U$S");
            }
            callback.run(finalValue);
        });
    }
}
