package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bighouseapps.vtex.walmart.R;

/**
 * Cartel shown when a product is added to or removed from the favourites.
 */
public class FavoriteCartelMessage extends BaseCartelMessageView {

    public FavoriteCartelMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param added true when the product was added to the favourites, false when it was removed
     */
    public void setText(boolean added) {
        // Both texts share the same icon and background below.
        setText(added ? R.string.favorite_cartel_added : R.string.favorite_cartel_removed);
    }

    @Override
    public int getIcon() {
        // The active favourite icon is shown for removals too.
        return R.drawable.favourite_active;
    }

    @Override
    public int getBackgroundResource() {
        return R.color.colorPrimary;
    }
}
