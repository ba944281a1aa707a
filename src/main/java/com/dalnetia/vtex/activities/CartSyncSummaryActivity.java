/*
 * Walks the user through three fixed slides in a ViewPager, moved forward only by the next button,
 * and closes with RESULT_OK from either skip or finish. onCreate builds the three slides and wires
 * the buttons. Each slide change reaches onPageSelected, which enables exactly one of three dots
 * to mark the current slide. goToNextSlide swaps the skip and next buttons for finish on the last
 * slide, so a user can only leave the screen through skip or finish.
 */
package com.dalnetia.vtex.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.SlidesPagerAdapter;
import com.dalnetia.vtex.fragments.CartSyncSummaryFragment;

public class CartSyncSummaryActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View skipButton;
    private View dotLeft;
    private View dotMiddle;
    private View dotRight;
    private View nextButton;
    private View finishButton;

    public CartSyncSummaryActivity() {}

    /**
     * Skip and finish both end here, so the caller gets the same RESULT_OK either way and cannot
     * tell whether the slides were skipped.
     */
    private void closeSummary() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Needs viewPager, which onCreate sets. For example, from index 1 nextItem is 2, the third
     * slide, so skip and next are hidden and finish is shown. From index 2 this is never reached,
     * because the next button is already gone. setCurrentItem also triggers onPageSelected, which
     * moves the enabled dot.
     */
    private void goToNextSlide() {
        int nextItem = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(nextItem);
        if (nextItem == 2) {
            skipButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The cases must match the ids of the views that were given this listener in onCreate. Any
        // other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.cart_sync_summary_activity_skip_button:
            case R.id.cart_sync_summary_activity_finish_button:
                closeSummary();
                break;
            case R.id.cart_sync_summary_activity_next_button:
                goToNextSlide();
                break;
        }
    }

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_sync_summary_activity);
        SlidesPagerAdapter adapter = new SlidesPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(CartSyncSummaryFragment.newInstance(
            R.drawable.onboarding_step_1,
            R.string.cart_sync_summary_first_slide_title,
            R.string.cart_sync_summary_first_slide_description
        ));
        adapter.addFragment(CartSyncSummaryFragment.newInstance(
            R.drawable.onboarding_step_2,
            R.string.cart_sync_summary_second_slide_title,
            R.string.cart_sync_summary_second_slide_description
        ));
        adapter.addFragment(CartSyncSummaryFragment.newInstance(
            R.drawable.onboarding_step_3,
            R.string.cart_sync_summary_third_slide_title,
            R.string.cart_sync_summary_third_slide_description
        ));
        viewPager = findViewById(R.id.cart_sync_summary_activity_view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Swiping is disabled; slides change only through the buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) { return true; }
        });
        skipButton = findViewById(R.id.cart_sync_summary_activity_skip_button);
        skipButton.setOnClickListener(this);
        dotLeft = findViewById(R.id.cart_sync_summary_activity_dot_left);
        dotMiddle = findViewById(R.id.cart_sync_summary_activity_dot_middle);
        // Middle and right start disabled so the first slide's dot stands out before any page
        // change is reported. The left dot keeps whatever state its layout gives it.
        dotMiddle.setEnabled(false);
        dotRight = findViewById(R.id.cart_sync_summary_activity_dot_right);
        dotRight.setEnabled(false);
        nextButton = findViewById(R.id.cart_sync_summary_activity_next_button);
        nextButton.setOnClickListener(this);
        finishButton = findViewById(R.id.cart_sync_summary_activity_finish_button);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Example: position 1 picks the middle id, and only dotMiddle's id equals it, so the
        // middle dot alone is enabled. Any position outside 0 to 2 falls back to the left dot.
        int selectedDotId;
        switch (position) {
            case 1:
                selectedDotId = R.id.cart_sync_summary_activity_dot_middle;
                break;
            case 2:
                selectedDotId = R.id.cart_sync_summary_activity_dot_right;
                break;
            case 0:
            default:
                selectedDotId = R.id.cart_sync_summary_activity_dot_left;
                break;
        }
        dotLeft.setEnabled(selectedDotId == dotLeft.getId());
        dotMiddle.setEnabled(selectedDotId == dotMiddle.getId());
        dotRight.setEnabled(selectedDotId == dotRight.getId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

}
