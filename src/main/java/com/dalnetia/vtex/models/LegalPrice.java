package com.dalnetia.vtex.models;

/**
 * The legal unit price of a SKU: the unit it is quoted in (e.g. "KG") and the multiplier that
 * divides the SKU's best price into the price of one such unit.
 */
public class LegalPrice {
    public String unit;
    /**
     * For example, a best price of 150 with multiplier 0.5 gives 300 per KG.
     */
    public double multiplier;

    public LegalPrice(String unit, double multiplier) {
        this.unit = unit;
        this.multiplier = multiplier;
    }
}
