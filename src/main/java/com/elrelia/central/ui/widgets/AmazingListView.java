package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List that draws a pinned header over its top, filled by its {@link AmazingAdapter} for the first
 * visible row. The next section's first row pushes the header up and out.
 */
public class AmazingListView extends ListView {

    private View mHeaderView;
    private boolean mHeaderVisible;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        // The new header is measured and placed on the next pinned-header pass.
        mHeaderView = view;
        requestLayout();
    }

    void configurePinnedHeader(AmazingAdapter adapter, int position) {
        // Hidden without a header view, past the last row, or for a row with a negative section.
        mHeaderVisible = mHeaderView != null && position < adapter.getCount()
                && adapter.getSectionForPosition(position) >= 0;
        if (!mHeaderVisible) {
            return;
        }

        // The height of the last fill is used to push the header and fade it out.
        int height = mHeaderView.getMeasuredHeight();
        View firstRow = getChildAt(0);
        int top = 0;
        if (firstRow != null && position + 1 < adapter.getCount() && adapter.isSectionStart(position + 1)) {
            // For example, with a 40 px header and the first row's bottom at 25, top is -15. The
            // header is pushed up by 15 px and its alpha is 255 * 25 / 40 = 159.
            top = Math.min(0, firstRow.getBottom() - height);
        }
        // Before the first measure the height is 0, so alpha is full, which also avoids dividing
        // by zero.
        adapter.configurePinnedHeader(mHeaderView, position, height > 0 ? 255 * (height + top) / height : 255);

        // Measured after the adapter fills it, since the fill may change its size: exactly the
        // list's width, and at most its height.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        mHeaderView.layout(0, top, getWidth(), top + mHeaderView.getMeasuredHeight());
        // Redraws so dispatchDraw shows the header at its new place.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            canvas.save();
            // Drawn after the rows so it lies over them, shifted by its top so a pushed-up header
            // moves out.
            canvas.translate(0, mHeaderView.getTop());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }
}
