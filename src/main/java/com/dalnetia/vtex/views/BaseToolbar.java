/*
 * App toolbar that inflates its own icons and routes taps on the scanner, mini-cart, logo and
 * search icons to a StateListener set through setToolbarListener. Subclasses can override the
 * empty store and touch hooks. The mini-cart icon can also be animated with a scale-in.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.StateListener;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.ViewBinder;
import com.dalnetia.vtex.models.Store;

/**
 * Base toolbar. <br />
 *
 * Useful for configure graphic elements that would be used on most of the toolbar layouts <br />
 */
public abstract class BaseToolbar extends Toolbar implements ViewBinder.BindListener {

    protected LinearLayout searchView;
    protected StateListener toolbarListener;
    protected LinearLayout scannerView;
    private RelativeLayout minicartView;

    protected BaseToolbar(Context context, AttributeSet attrs) {
        // Falls back to the theme's toolbarStyle attribute for default styling.
        this(context, attrs, R.attr.toolbarStyle);
    }

    protected BaseToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.sublayout_toolbar, this);

        minicartView = findViewById(R.id.minicartIcon);
        searchView = findViewById(R.id.searchIcon);
        scannerView = findViewById(R.id.scannerIcon);

        // Each listener reads toolbarListener at click time, so setToolbarListener must be called
        // before the first tap, or the tap throws NullPointerException.
        scannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarListener.onScannerClicked();
            }
        });

        minicartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarListener.onMinicartClicked();
            }
        });

        // Tapping the logo calls onInit on the listener.
        findViewById(R.id.toolbarLogo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarListener.onInit();
            }
        });

        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarListener.onShowSearch();
            }
        });
    }

    public void setToolbarListener(StateListener listener) {
        toolbarListener = listener;
    }

    /**
     * Hide the icon that opens the search layout
     */
    public void resetSearchIcon() {
        // Hidden through AppUtils.hideView, whereas showSearchIcon sets VISIBLE directly.
        AppUtils.hideView(searchView);
    }

    /** Shows the icon that opens search layout */
    public void showSearchIcon() {
        searchView.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting search only hides the search icon.
     */
    public void onResetSearch() {
        resetSearchIcon();
    }

    /**
     * Update the toolbar elements using Store data
     */
    public void updateStore(Store store){

    }

    /**
     * Called to handle a touch event
     */
    public void handleTouch(MotionEvent event) {

    }

    /**
     * Animated show for minicart icon
     */
    public void animateMinicart() {
        // Scales the icon from 0 to full size around its center over 500 ms. The overshoot
        // interpolator briefly passes full size before settling back, which gives a pop effect.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);

        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        scaleAnimation.setInterpolator(overshootInterpolator);
        minicartView.startAnimation(scaleAnimation);
    }
}
