/*
 * A ViewPager whose paging can be switched off. While disabled, it neither intercepts nor handles
 * touches, so children get them all. While enabled, it claims the gesture once a horizontal move
 * passes 30 pixels, and otherwise falls back to the pager's own intercept rule.
 */
package com.telrovik.lightingapplib.Controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyLightsRoomViewPager extends ViewPager {

    /**
     * Starts false, so paging stays off until setPagingEnabled(true).
     */
    private boolean enabled;
    private static final int minSwipeDistance = 30;
    private float mTouchX;
    public MyLightsRoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from the pager's own touch handling are swallowed, and the event is reported
        // as unhandled.
        try {
            if (enabled) {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (enabled) {
            final float x = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchX = x;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only horizontal distance from the down point counts, measured in raw pixels
                    // rather than dp.
                    final float dx = x - mTouchX;
                    if (Math.abs(dx) > minSwipeDistance) {
                        result = true;
                    }
                    break;
            }

            if (!result) {
                result = super.onInterceptTouchEvent(event);
            }
        }
        return result;
    }

    public void setPagingEnabled(boolean active){
        this.enabled = active;
    }

}
