package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bighouseapps.vtex.walmart.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

/**
 * Product page image area (R.id.productDetailLayout): the SKU images in a slider, with the
 * promotion images below.
 */
public class ProductDetailLayout extends BaseProductImageLayout {

    public ProductDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False because the page shows the SKU images in the slider rather than as one image.
     */
    @Override
    protected boolean isSingleImageMode() {
        return false;
    }

    /**
     * Empties the slider before a new SKU's images are set. The single image and its loading view
     * are not used by the slider, so they are hidden.
     */
    public void clearImages() {
        ((SliderLayout) findViewById(R.id.product_images_slider)).removeAllSliders();
        // The slider is emptied first, then the single-image views are hidden.
        hideLoading();
        hideImage();
    }

    /** Moves the slider back to its first page */
    public void resetImagePosition() {
        ((ViewPagerEx) findViewById(R.id.daimajia_slider_viewpager)).setCurrentItem(0, false);
    }
}
