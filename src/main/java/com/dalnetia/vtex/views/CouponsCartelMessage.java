/*
 * Sets the look of the coupon cartel by overriding the base cartel view's icon and background
 * hooks: a green check on the primary colour.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bighouseapps.vtex.walmart.R;

/**
 * Cartel shown when a coupon is activated or deactivated.
 */
public class CouponsCartelMessage extends BaseCartelMessageView {

    public CouponsCartelMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon is the same for activation and deactivation.
     */
    @Override
    public int getIcon() {
        return R.drawable.icn_check_green;
    }

    @Override
    public int getBackgroundResource() {
        return R.color.colorPrimary;
    }
}
