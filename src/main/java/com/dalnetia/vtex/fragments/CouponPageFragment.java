package com.dalnetia.vtex.fragments;

import com.dalnetia.vtex.callbacks.ViewListener;

/**
 * A page of the coupons screen. CouponsFragment creates it by reflection, so subclasses need a
 * public no-argument constructor, and then sets itself as the page's listener.
 */
public abstract class CouponPageFragment extends BaseFragment {
    /** The coupons screen: progress overlay, pages and messages. */
    protected ViewListener viewListener;

    /**
     * CouponsFragment sets this after creating the page, and viewListener stays null until then.
     */
    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }
}
