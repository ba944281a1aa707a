package com.dalnetia.vtex.fragments;

import com.dalnetia.vtex.callbacks.SimpleAction;

/**
 * A coupon page that lists the coupons of the stored account, with a header to change the
 * account.
 */
public abstract class RecyclerBaseFragment extends CouponPageFragment implements SimpleAction {

    /**
     * The header's change-account action: the coupons screen forgets the stored ID and card and
     * shows the entry page again.
     */
    @Override
    public void execute() {
        // CouponsFragment must have set viewListener before the header can be tapped.
        viewListener.onCancel();
    }
}
