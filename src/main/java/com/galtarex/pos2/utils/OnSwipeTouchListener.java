/*
 * Feeds the touches on a view to a GestureDetector and turns them into two callbacks for
 * subclasses to override: onClick for a single tap and onSwipeLeft for a fast leftward fling. Both
 * do nothing by default.
 */
package com.galtarex.pos2.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a left swipe from a tap on the view it is set on.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector's result is what onTouch returns. Answering true on the first touch
                // is what lets the view send the rest of the gesture here.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as a left swipe when it moves more than 100 px left, moves more
                // horizontally than vertically, and is faster than 100 px/s horizontally. For
                // example, dx -150, dy 40 and velocity -800 qualify, but dx -80 does not.
                float dx = e2.getX() - e1.getX();
                if (dx < -SWIPE_DISTANCE && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    onSwipeLeft();
                    return true;
                }
                // Other flings are not consumed.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onClick() {
    }
}
