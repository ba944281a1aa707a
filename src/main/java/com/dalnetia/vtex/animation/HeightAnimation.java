/*
 * Animation that grows or shrinks a view's layout height in a straight line, from startHeight by
 * heightDelta. On each frame it writes the new height into the view's layout params and requests a
 * layout.
 */
package com.dalnetia.vtex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    View view;
    final int heightDelta;
    int startHeight;
    public HeightAnimation(View view, int heightDelta, int startHeight) {
        super();
        this.view = view;
        this.heightDelta = heightDelta;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, startHeight 100 and heightDelta -40 at interpolatedTime 0.5 give 80. The
        // int cast truncates toward zero.
        int newHeight = (int) (startHeight + heightDelta * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
