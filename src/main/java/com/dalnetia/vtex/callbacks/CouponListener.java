/*
 * Coupon screen events: selection, loading, loaded coupons with text and cent amounts, link
 * clicks, empty results, plus execute.
 */
package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Coupon;

import java.util.List;

public interface CouponListener extends SimpleAction {

    void onCouponSelected(Coupon coupon);

    void onLoaded();

    void onCouponsLoaded(String amountText, int amountCents, List<Coupon> coupons);

    void onCouponLinkClicked(String link);

    void onEmpty();

}
