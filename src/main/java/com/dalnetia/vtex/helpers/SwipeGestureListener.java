/*
 * Touch listener that feeds every event to a GestureDetector. It turns confirmed single taps, and
 * flings that are both long and fast enough, into calls on empty hook methods that subclasses
 * override.
 */
package com.dalnetia.vtex.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes onTouch return true, so the view keeps receiving the
            // rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downPointer, MotionEvent movePointer, float velocityX, float velocityY) {
            try {
                float yDistance = movePointer.getY() - downPointer.getY();
                float xDistance = movePointer.getX() - downPointer.getX();
                // The larger axis decides the direction, and both distance and velocity on that
                // axis must exceed 100. Example: dx = -150, dy = 40, velocityX = -800 is
                // horizontal and leftward, so onSwipeLeft runs; a dominant dx of 80 does nothing.
                if (Math.abs(xDistance) > Math.abs(yDistance)) {
                    if (Math.abs(xDistance) > 100.0f && Math.abs(velocityX) > 100.0f) {
                        if (xDistance > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(yDistance) > 100.0f && Math.abs(velocityY) > 100.0f) {
                    if (yDistance > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSingleTap() {
    }
}
