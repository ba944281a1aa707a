/*
 * Product picture area that shows either one image loaded with Picasso into productImage or a
 * swipeable slider of images, along with a loading indicator and a container for promotion views.
 * isSingleImageMode() decides which path setImages takes. For the single image, the Picasso
 * success callback calls onImageLoaded, which swaps the loading indicator for the image.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bighouseapps.vtex.walmart.R;
import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

/**
 * Base product image layout. <br />
 *
 * Useful for changing only the appearance of the product detail exclusively. <br />
 */
public abstract class BaseProductImageLayout extends FrameLayout {

    protected ImageView productImage;
    private final SliderLayout imageSlider;

    protected View loadingView;
    protected LinearLayout promotionLayout;

    protected BaseProductImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected BaseProductImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.product_detail, this);

        loadingView = findViewById(R.id.imageLoading);
        productImage = findViewById(R.id.productImage);
        promotionLayout = findViewById(R.id.product_page_linear_promotion);
        imageSlider = findViewById(R.id.product_images_slider);
        // Active and inactive indicator colors are read from resources and set once, at
        // construction.
        imageSlider.getPagerIndicator().setDefaultIndicatorColor(ContextCompat.getColor(getContext(), R.color.product_image_slider_indicator_active), ContextCompat.getColor(getContext(), R.color.product_image_slider_indicator_inactive));
    }

    /**
     * Set the images to be displayed, either as a single image or as a slider
     * depending on the single image mode.
     *
     * @param mainImage Main product image
     * @param images Images on the carousel
     */
    public void setImages(String mainImage, String[] images) {
        // The default is true, so only subclasses that override isSingleImageMode() use the
        // slider; in single mode the images array is ignored.
        if(isSingleImageMode()) {
            loadImage(mainImage);
        } else {

            // A null array leaves the slider untouched, including any slides it already holds.
            if (images != null) {
                // INVISIBLE keeps the slider's space in the layout while the slides are rebuilt;
                // it reappears after 2000 ms. Each URL gets one ProductImageSliderView, added in
                // array order.
                imageSlider.setVisibility(INVISIBLE);
                imageSlider.removeAllSliders();
                for (String imageUrl : images) {
                    ProductImageSliderView sliderView = new ProductImageSliderView(getContext());
                    sliderView.setImageUrl(imageUrl);
                    imageSlider.addSlider(sliderView);
                }
                // show the slider again after a delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageSlider.setVisibility(VISIBLE);
                    }
                }, 2000);
            }
        }
    }

    protected boolean isSingleImageMode() {
        return true;
    }

    /** Show product promotion views */
    public void showPromotion() {
        promotionLayout.setVisibility(VISIBLE);
    }

    /**
     * Sets the highlight text. Does nothing by default.
     */
    public void setHighlightTextViewText(String highlightText) {
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public void showImage() {
        productImage.setVisibility(VISIBLE);
    }

    public void hideImage() {
        productImage.setVisibility(GONE);
    }

    public void addPromotionView(ImageView promotionImageView) {
        promotionLayout.addView(promotionImageView);
    }

    public void loadImage(String imageUrl) {
        // Each load is resized to 450 x 450 pixels and bypasses Picasso's memory cache for both
        // lookup and storage, so every call decodes again instead of reusing a bitmap kept in
        // memory. Errors are ignored, which leaves the loading view visible and the image
        // unchanged.
        Picasso.with(getContext())
                .load(imageUrl)
                .resize(450, 450)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(productImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        onImageLoaded();
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Subclasses may override this; the null check lets layouts without an imageLoading view skip
     * the swap.
     */
    protected void onImageLoaded() {
        if (loadingView != null) {
            hideLoading();
            showImage();
        }
    }
}
