/*
 * A CardView that drops to 60% opacity while a finger is down on it and returns to full on release
 * or cancel, then lets CardView handle the touch as usual.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A CardView that dims while pressed, as a button does.
 */
public class ClickCardView extends CardView {

    public ClickCardView(Context context) {
        super(context);
    }

    public ClickCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cards that aren't clickable never dim.
        if (isClickable()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel is included so a gesture taken over by a parent doesn't leave the card
                // dim.
                setAlpha(1f);
            }
        }
        // Passing the event on keeps normal click handling and its return value.
        return super.onTouchEvent(event);
    }
}
