package com.dalnetia.vtex.service.params;

/**
 * Body of the client's physical print setting (coupons printed on the ticket), sent through Gson
 * as {"physicalPrint": true}.
 */
public class CouponImpressionBody {
    /**
     * true asks for coupons printed on the ticket, false for none.
     */
    private final boolean physicalPrint;

    public CouponImpressionBody(boolean physicalPrint) {
        this.physicalPrint = physicalPrint;
    }
}
