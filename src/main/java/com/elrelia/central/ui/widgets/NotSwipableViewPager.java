package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class NotSwipableViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NotSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the pages, so swiping never starts.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the pager itself are consumed nowhere while paging is off.
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
