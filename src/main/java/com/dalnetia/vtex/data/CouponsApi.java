package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.Coupon;
import com.dalnetia.vtex.service.params.CouponEnableBody;
import com.dalnetia.vtex.service.params.CouponImpressionBody;
import com.dalnetia.vtex.service.response.CIResponse;
import com.dalnetia.vtex.service.response.CouponToggleResponse;

import java.util.List;

import q.a0.a;
import q.a0.f;
import q.a0.p_2;
import q.a0.s;
import q.a0.t;
import q.d;

/**
 * Coupon endpoints; path parameters are substituted into the relative URLs.
 */
public interface CouponsApi {

    @f("clients/{clientNumber}/coupons-offers")
    d<List<Coupon>> fetchCoupons(@s("clientNumber") String clientNumber);

    @p_2("clients/{clientNumber}/coupons-offers/{couponNumber}")
    d<CouponToggleResponse> toggleCoupon(
            @s("clientNumber") String clientNumber,
            @s("couponNumber") String couponNumber,
            @a CouponEnableBody body);

    /**
     * An absolute URL, so this call goes to a different host than the service base URL.
     */
    @f("https://ecommerce.market.example/food/getTarjetas.php")
    d<List<CIResponse>> fetchCards(@t("documento") String clientCI, @t("tienda") String storeName);

    /**
     * Same PUT verb as the coupon toggle, but on the client resource.
     */
    @p_2("clients/{clientCI}")
    d<CouponToggleResponse> sendImpression(@s("clientCI") String clientCI,@a CouponImpressionBody ciImpressBody);
}
