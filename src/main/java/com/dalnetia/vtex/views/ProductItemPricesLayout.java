package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Prices of a product row or cell (R.id.productItemPricesAndPromos).
 */
public class ProductItemPricesLayout extends BaseProductItemPricesLayout {

    /**
     * Adds nothing to BaseProductItemPricesLayout but the inflation constructor.
     */
    public ProductItemPricesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
