package com.dalnetia.vtex.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of slides; the slides are shown in the order they were added.
 */
public class SlidesPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> slides = new ArrayList<>();

    public SlidesPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Slides must all be added before the adapter is set on the pager.
     */
    public void addFragment(Fragment fragment) {
        slides.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // This hands out the added instance itself, never a new fragment per call.
        return slides.get(position);
    }

    @Override
    public int getCount() {
        return slides.size();
    }
}
