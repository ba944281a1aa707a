/*
 * Slides a view down out of place, or up into place, over its own height and sets its visibility.
 */
package com.dalnetia.vtex.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {
    public static void slideOut(View view, int duration) {
        // Height is read at call time, so a view not yet laid out (height 0) does not move;
        // fill-after keeps the end position.
        Animation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(duration);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    public static void slideIn(View view, int duration) {
        Animation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(duration);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }
}
