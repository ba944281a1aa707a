/*
 * Wraps one Banner as a page of the image slider. setBanner must run before the slider asks for
 * getView, which loads the banner image and sends taps on the page to a BannerClickListener with
 * the banner's tracking id and collection link. The library's own slider click hook is overridden
 * to ignore its listener, so taps reach only the BannerClickListener.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.View;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.dalnetia.vtex.models.Banner;

public class BannerSliderView extends DefaultSliderView {

    private Banner banner;
    protected BannerClickListener listener;

    public BannerSliderView(Context context) {
        super(context);
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        // The URL goes to the base class before super.getView builds the page from it.
        image(banner.getImageUrl());

        View view = super.getView();

        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setListener must have been called before the first tap on the page.
                    listener.onBannerClick(banner.getTrackingId(), banner.getCollectionLink());
                }
            }
        );

        return view;
    }

    @Override
    public BaseSliderView setOnSliderClickListener(BaseSliderView.OnSliderClickListener mOnSliderClickListener) {
        return null;
    }

    public interface BannerClickListener {
        void onBannerClick(String trackingId, String collectionUrl);
    }
}
