package com.dalnetia.vtex.service.params;

/**
 * Body of the coupon switch, sent through Gson as {"enabled": true}.
 */
public class CouponEnableBody {
    /**
     * The state asked for, sent as the only field of the body.
     */
    private final boolean enabled;

    public CouponEnableBody(boolean enabled) {
        this.enabled = enabled;
    }
}
