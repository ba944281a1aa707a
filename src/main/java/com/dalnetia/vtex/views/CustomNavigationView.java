package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bighouseapps.vtex.walmart.R;

/**
 * The drawer content (R.id.customNavigationView), with the default drawer items.
 */
public class CustomNavigationView extends BaseNavigationLayout {

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setSectionListeners signs out from loginSection (navigationListener.onSignOutClicked) and opens the
     * sign-in from helpSection (navigationListener.onSignInClicked), so they are the logout and login rows
     * of navigation_view.
     */
    @Override
    protected void onInitViews() {
        loginSection = findViewById(R.id.logout);
        helpSection = findViewById(R.id.login);
    }

    @Override
    protected void onInitListeners() {
        // Registers the sign-out and sign-in listeners on the two rows that onInitViews looked up.
        setSectionListeners();
    }

    /** Highlights the drawer item whose fragment has the given tag */
    public void selectItem(String tag) {
        // The tag must be the one the drawer item's fragment was added with, or no item is
        // highlighted.
        selectTag(tag);
    }
}
