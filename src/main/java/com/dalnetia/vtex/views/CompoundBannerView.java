/*
 * Slider page showing two banners side by side. setBanners must supply both banners before
 * getView, which inflates a two-image layout and sends a tap on either image to the inherited
 * listener with that image's banner data.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.models.Banner;

public class CompoundBannerView extends BannerSliderView {

    private Banner firstBanner;
    private Banner secondBanner;

    public CompoundBannerView(Context context) {
        super(context);
    }

    /**
     * Uses the listener inherited from BannerSliderView, so setListener must be called before a
     * tap.
     */
    private void onFirstBannerClick(View v) {
        listener.onBannerClick(firstBanner.getTrackingId(), firstBanner.getCollectionLink());
    }

    private void onSecondBannerClick(View v) {
        listener.onBannerClick(secondBanner.getTrackingId(), secondBanner.getCollectionLink());
    }

    @Override
    public View getView() {

        View banner = LayoutInflater.from(getContext()).inflate(R.layout.compound_custom_banner_layout, null, false);

        ImageView imageViewOne = banner.findViewById(R.id.compound_banner_one_image);

        imageViewOne.setOnClickListener(this::onFirstBannerClick);

        // The base class holds one image URL at a time, so each banner's URL is set right before
        // its own ImageView is bound.
        image(firstBanner.getImageUrl());

        bindEventAndShow(banner, imageViewOne);

        ImageView imageViewTwo = banner.findViewById(R.id.compound_banner_two_image);

        imageViewTwo.setOnClickListener(this::onSecondBannerClick);

        image(secondBanner.getImageUrl());

        bindEventAndShow(banner, imageViewTwo);

        return banner;
    }

    public void setBanners(Banner firstBanner, Banner secondBanner) {
        this.firstBanner = firstBanner;
        this.secondBanner = secondBanner;
    }
}
