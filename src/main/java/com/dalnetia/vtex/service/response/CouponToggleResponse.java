package com.dalnetia.vtex.service.response;

/**
 * The answer to switching a coupon or the physical print, read through Gson as
 * {"couponCode": 123456789}: the code of the coupon once enabled.
 */
public class CouponToggleResponse extends BaseResponse {
    /**
     * 0 when the body carries no "couponCode".
     */
    private long couponCode;

    public long getCouponCode() {
        return couponCode;
    }
}
