package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bighouseapps.vtex.walmart.R;

/**
 * Cartel shown after a product was saved to shopping lists: the upper text says whether one or
 * several lists changed, the lower text (setText) names them.
 */
public class ShoppingCartelMessage extends BaseCartelMessageView {

    public ShoppingCartelMessage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // titleView and multipleTextsLayout are set up by the base constructor, which has already
        // run here.
        titleView.setVisibility(GONE);
        multipleTextsLayout.setVisibility(VISIBLE);
        // Starts with the singular text until the owner calls setPlural(true).
        setPlural(false);
    }

    public void setPlural(boolean plural) {
        upperTextView.setText(plural ? R.string.shopping_cartel_lists : R.string.shopping_cartel_list);
    }

    @Override
    public int getIcon() {
        return R.drawable.icon_lists_on;
    }

    @Override
    public int getBackgroundResource() {
        return R.color.colorPrimary;
    }
}
