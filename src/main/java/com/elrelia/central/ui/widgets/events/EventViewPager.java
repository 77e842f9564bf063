package com.elrelia.central.ui.widgets.events;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pager of the event panel that also reports an upward swipe over it, which the panel takes as a
 * request to close. Its pages come from a {@link PagerAdapter}; OnPageChangeListener is the
 * support library pager's.
 */
public class EventViewPager extends ViewPager {

    public interface OnSwipingUpListener {
        void onSwipingUp();
    }

    private OnSwipingUpListener mOnSwipingUpListener;
    private final GestureDetector mGestureDetector;

    public EventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop in pixels, scaled for the screen's density.
        final int swipeMinDistance = ViewConfiguration.get(context).getScaledTouchSlop();

        // A fling counts when it goes up further than the touch slop and further up than sideways.
        mGestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A missing first event gives 0, which fails the check below before e1.getX is
                // reached.
                float distanceUp = e1 != null ? e1.getY() - e2.getY() : 0;
                // Screen y grows downwards, so a positive distanceUp means a swipe up.
                if (mOnSwipingUpListener != null && distanceUp > swipeMinDistance
                        && distanceUp > Math.abs(e1.getX() - e2.getX())) {
                    mOnSwipingUpListener.onSwipingUp();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnSwipingUpListener(OnSwipingUpListener onSwipingUpListener) {
        mOnSwipingUpListener = onSwipingUpListener;
    }

    /**
     * Unless its height is given, the pager is as high as its tallest page, so that each page shows whole.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taken when the height is AT_MOST or UNSPECIFIED.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                // Each page gets the pager's width and an unbounded height, so it reports its
                // natural height. Only pages the pager currently holds as children count.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, getChildAt(i).getMeasuredHeight());
            }
            // Measured a second time at the tallest page's height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Every touch passes the detector first, whether the pager or one of its pages takes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's result is ignored, so the swipe-up report never changes how the pager or
        // its pages handle the touch.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
