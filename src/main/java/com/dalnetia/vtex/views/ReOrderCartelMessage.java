package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bighouseapps.vtex.walmart.R;

/**
 * Cartel shown after an order's products were added to the cart again.
 */
public class ReOrderCartelMessage extends BaseCartelMessageView {

    /** How many of the order's products made it to the cart */
    public enum Result { ALL_ADDED, ANY_MISSING, ALL_MISSING }

    public ReOrderCartelMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResult(Result result) {
        // A null result throws a NullPointerException, since a switch on an enum reads its
        // ordinal.
        switch (result) {
            case ALL_ADDED:
                setText(R.string.reorder_cartel_all_added);
                break;
            case ANY_MISSING:
                setText(R.string.reorder_cartel_any_missing);
                break;
            case ALL_MISSING:
                setText(R.string.reorder_cartel_all_missing);
                break;
        }
    }

    @Override
    public int getIcon() {
        // The same cart icon is shown for all three results.
        return R.drawable.icn_cart_toolbar;
    }

    @Override
    public int getBackgroundResource() {
        return R.color.colorPrimary;
    }
}
