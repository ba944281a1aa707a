/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Delegates to AndroidX (whose EdgeEffectCompat is final, so it is held, not extended).
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;

@SuppressWarnings("deprecation")
public class EdgeEffectCompat {
    private final androidx.core.widget.EdgeEffectCompat mEdgeEffect;

    public EdgeEffectCompat(Context context) {
        mEdgeEffect = new androidx.core.widget.EdgeEffectCompat(context);
    }

    public void setSize(int width, int height) {
        mEdgeEffect.setSize(width, height);
    }

    public boolean isFinished() {
        return mEdgeEffect.isFinished();
    }

    public void finish() {
        mEdgeEffect.finish();
    }

    public boolean onPull(float deltaDistance) {
        return mEdgeEffect.onPull(deltaDistance);
    }

    public boolean onRelease() {
        return mEdgeEffect.onRelease();
    }

    /** Draws the edge effect; returns true while it still needs frames. */
    public boolean draw(Canvas canvas) {
        return mEdgeEffect.draw(canvas);
    }
}
