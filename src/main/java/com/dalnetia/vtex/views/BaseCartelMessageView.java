/*
 * Shows a banner with an icon and either a title or two stacked text lines, then animates it in,
 * holds it for a wait period, animates it out and removes it from layout. Subclasses supply the
 * icon and the background. show() starts the sequence, and its enter-animation callback schedules
 * the delayed exit through scheduleHide().
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.helpers.AppUtils;

/**
 * Cartel message view. <br />
 *
 * Useful when showing product animated messages <br />
 */
public abstract class BaseCartelMessageView extends LinearLayout {

    protected LinearLayout multipleTextsLayout;
    protected TextView titleView;
    protected TextView upperTextView;
    protected TextView lowerTextView;

    public BaseCartelMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCartelMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this view itself, so the ids below are found among the inflated children.
        LinearLayout.inflate(context, R.layout.base_cartel_message_layout, this);

        ImageView icon = findViewById(R.id.base_cartel_icon);
        titleView = findViewById(R.id.base_cartel_title);
        upperTextView = findViewById(R.id.base_cartel_upper_text);
        lowerTextView = findViewById(R.id.base_cartel_lower_text);
        multipleTextsLayout = findViewById(R.id.base_cartel_multiple_texts);

        // getIcon() and getBackgroundResource() run inside the superclass constructor, before any
        // subclass field initializers, so overrides should return constants rather than read
        // subclass fields.
        icon.setImageResource(getIcon());
        setBackgroundResource(getBackgroundResource());
    }

    public void setText(String text) {
        // Text goes to the title when it is visible and to the lower line otherwise; the upper
        // line is never set here.
        if(titleView.getVisibility() == VISIBLE) {
            titleView.setText(text);
        } else {
            lowerTextView.setText(text);
        }
    }

    public void setText(int resourceText) {
        setText(getContext().getString(resourceText));
    }

    public void show() {
        // isShown() is true only when this view and all its ancestors are visible, so a repeated
        // call while the banner is still displayed is ignored.
        if (isShown())
            return;

        setVisibility(View.VISIBLE);
        startAnimation(AppUtils.createAnimation(1, BaseCartelMessageView.this,
                300, new ResultCallback2() {
                    // Both callback variants do the same thing, so the hide is scheduled whichever
                    // one the animation helper invokes.
                    @Override
                    public void run(Object data) {
                        scheduleHide();
                    }

                    @Override
                    public void run(Object data, Object data2) {
                        scheduleHide();
                    }
                }));
    }

    private void scheduleHide() {
        // new Handler() uses the looper of the current thread, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation(AppUtils.createAnimation(4,
                        BaseCartelMessageView.this, 300, new ResultCallback2() {
                            @Override
                            public void run(Object data) {
                                // GONE rather than INVISIBLE, so the banner stops taking layout
                                // space and isShown() becomes false, which lets the next show()
                                // run.
                                setVisibility(View.GONE);
                            }

                            @Override
                            public void run(Object data, Object data2) {
                                setVisibility(View.GONE);
                            }
                        }));
            }
        }, getWaitTime());
    }

    /**
     * Milliseconds the banner stays fully shown between the two 300 ms animations.
     */
    protected int getWaitTime() {
        return 1300;
    }

    public abstract int getIcon();

    public abstract int getBackgroundResource();

    /**
     * Total default run in milliseconds: 300 enter + 1300 wait + 300 exit = 1900. The value is
     * fixed, so a subclass that overrides getWaitTime() is not reflected here.
     */
    public static int getAnimationDuration() {
        return 300 + 1300 + 300;
    }
}
