/*
 * Sets the look of the cart cartel by overriding the base cartel view's icon and background hooks:
 * the cart toolbar icon on the primary colour.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bighouseapps.vtex.walmart.R;

/**
 * Cartel shown when shopping lists are added to the cart.
 */
public class CartCartelMessage extends BaseCartelMessageView {

    public CartCartelMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The same cart icon that ReOrderCartelMessage returns.
     */
    @Override
    public int getIcon() {
        return R.drawable.icn_cart_toolbar;
    }

    @Override
    public int getBackgroundResource() {
        return R.color.colorPrimary;
    }
}
