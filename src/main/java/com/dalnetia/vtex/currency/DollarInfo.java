package com.dalnetia.vtex.currency;

/**
 * One exchange-rate entry of the currency data entity, read through Gson from a JSON array such as
 * [{"id": "...", "origin": "ARS", "destination": "USD", "currencyMultiplier": 0.0105,
 * "createdIn": "2020-01-01T00:00:00"}]. Only the multiplier is read; the search sorts the newest
 * entry first.
 */
public class DollarInfo {
    /**
     * Gson fills this by its field name, so renaming it breaks parsing. An entry without the field
     * leaves 0.
     */
    private float currencyMultiplier;

    public float getCurrencyMultiplier() {
        return currencyMultiplier;
    }
}
