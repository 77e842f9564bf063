package com.elrelia.central.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base of the sectioned list adapters. A row shows its section header when it is the first row of
 * its section, the owning {@link AmazingListView} pins the header of the first visible row, and
 * the next page is requested once the last row comes into view.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

    /**
     * Page 1 is the first load, so the first request asks for page 2.
     */
    private int mPage = 1;

    /** Row count at the last page request, so that each page is requested once. */
    private int mCountAtPageRequest = -1;

    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View rowView, int position, boolean displaySectionHeader);

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = getAmazingView(position, convertView, parent);
        bindSectionHeader(rowView, position, isSectionStart(position));
        return rowView;
    }

    boolean isSectionStart(int position) {
        // True only for the first row of a section, e.g. position 5 when section 2 starts at 5.
        return position == getPositionForSection(getSectionForPosition(position));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header is pinned only when this adapter serves an AmazingListView.
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configurePinnedHeader(this, firstVisibleItem);
        }

        // For example, with 20 rows and rows 12 to 19 visible, 12 + 8 = 20 requests page 2. While
        // the count stays 20, no further request is made, so a page that adds no rows stops
        // paging. An empty list never requests.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount != mCountAtPageRequest) {
            mCountAtPageRequest = totalItemCount;
            // Pre-increment: the number passed is the new page.
            onNextPageRequested(++mPage);
        }
    }
}
