/*
 * Animation that moves a ProgressBar's progress from one value to another while the animation
 * runs.
 */
package com.dalnetia.vtex.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float  to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // From 20 to 80 at interpolatedTime 0.25 gives 35. The int cast drops the fraction, so
        // 35.9 shows as 35.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
