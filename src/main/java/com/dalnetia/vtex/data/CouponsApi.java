/*
 * Retrofit interface for client coupons: listing offers, switching one offer on or off, looking up
 * cards by document number and store, and setting a client's physical print flag.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.Coupon;
import com.dalnetia.vtex.service.params.CouponEnableBody;
import com.dalnetia.vtex.service.params.CouponImpressionBody;
import com.dalnetia.vtex.service.response.CIResponse;
import com.dalnetia.vtex.service.response.CouponToggleResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

public interface CouponsApi {

    @GET("clients/{clientNumber}/coupons-offers")
    Call<List<Coupon>> fetchCoupons(@Path("clientNumber") String clientNumber);

    @PUT("clients/{clientNumber}/coupons-offers/{couponNumber}")
    Call<CouponToggleResponse> toggleCoupon(
            @Path("clientNumber") String clientNumber,
            @Path("couponNumber") String couponNumber,
            @Body CouponEnableBody body);

    /**
     * An absolute URL in the annotation makes Retrofit skip the base URL for this call only; both
     * arguments are sent as query parameters.
     */
    @GET("https://ecommerce.market.example/food/getTarjetas.php")
    Call<List<CIResponse>> fetchCards(@Query("documento") String clientCI, @Query("tienda") String storeName);

    @PUT("clients/{clientCI}")
    Call<CouponToggleResponse> sendPhysicalPrint(@Path("clientCI") String clientCI,@Body CouponImpressionBody body);
}
