package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app toolbar (R.id.customToolbar): logo, search, scanner and minicart icons from
 * sublayout_toolbar.
 */
public class CustomToolbar extends BaseToolbar {

    /**
     * Only the layout-inflation constructor is provided.
     */
    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the toolbar's overflow menu if it is showing */
    public void hideMenu() {
        hideOverflowMenu();
    }

    /** Plays the minicart icon animation after the cart changed */
    public void refresh() {
        animateMinicart();
    }

    /**
     * Away from home, where the home search field is not shown, the toolbar offers the icon that
     * opens the search layout.
     */
    public void showBack() {
        // Nothing else changes here; the toolbar only gains the search icon.
        showSearchIcon();
    }
}
