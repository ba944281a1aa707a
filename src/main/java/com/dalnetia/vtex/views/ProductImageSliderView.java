/*
 * Slider page for one product image. setImageUrl stores the URL in the base class, and getView
 * inflates the page layout and binds that URL to its image view with FitCenterCrop scaling. Slider
 * click listeners passed in are ignored.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bighouseapps.vtex.walmart.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class ProductImageSliderView extends BaseSliderView {

    public ProductImageSliderView(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        image(imageUrl);
    }

    @Override
    public BaseSliderView setOnSliderClickListener(OnSliderClickListener mOnSliderClickListener) {
        return null;
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.product_item_slider_image, null);
        ImageView imageView = view.findViewById(R.id.product_item_image);

        // The scale type is set before binding, so the bound image uses it.
        setScaleType(ScaleType.FitCenterCrop);

        bindEventAndShow(view, imageView);

        return view;
    }
}
