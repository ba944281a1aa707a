package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Prices, highlight, unit price and promotion footer of the product page
 * (R.id.productPricesAndPromosLayout).
 */
public class ProductPricesAndPromosLayout extends BaseProductPricesLayout {

    /**
     * Adds nothing to BaseProductPricesLayout but the inflation constructor.
     */
    public ProductPricesAndPromosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
