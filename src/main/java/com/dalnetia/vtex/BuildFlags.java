package com.dalnetia.vtex;

/**
 * DERIVED_FALSE and CHAINED_FALSE follow FALSE_DEFAULT, so changing it changes all three.
 */
public final class BuildFlags {
    public static final Boolean FALSE_DEFAULT = Boolean.FALSE;
    public static final Boolean DERIVED_FALSE = BuildFlags.FALSE_DEFAULT;
    public static final Boolean CHAINED_FALSE = BuildFlags.DERIVED_FALSE;
    public static final Boolean TRUE_VALUE = Boolean.TRUE;
    /**
     * Feature switches: promotions (loading, labels, badges and the reloads when they expire),
     * product colors, cart compatibility, and the "% OFF" price highlight.
     */
    public static final Boolean PROMOTIONS_ENABLED = BuildFlags.TRUE_VALUE;
    public static final Boolean COLORS_ENABLED = BuildFlags.TRUE_VALUE;
    public static final Boolean COMPATIBILITY_ENABLED = BuildFlags.TRUE_VALUE;
    public static final Boolean PRICE_HIGHLIGHT_ENABLED = BuildFlags.TRUE_VALUE;
}
