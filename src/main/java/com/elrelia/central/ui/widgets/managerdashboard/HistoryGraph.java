/*
 * Plots a list of scored history items as circular item views in equal-width columns, with higher
 * scores nearer the top and lines joining them. setHistoryItems removes all children and rebuilds
 * them. It sorts a copy to find the score range, measures a sample item for its size and maps each
 * score to a top margin. A full-size line panel is added before the item views, so its lines lie
 * beneath the circles. The panel reads the shared mHistoryItemsViews list, kept in input order, to
 * join consecutive items. Width and height come from the layout params, which must hold pixel
 * sizes before items are set.
 */
package com.elrelia.central.ui.widgets.managerdashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrelia.central.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryGraph extends RelativeLayout {
    private static final String TAG = "HistoryGraph";

    /**
     * Number of columns the width is split into; item i goes in column i.
     */
    public static final int HISTORY_ITEMS_MAXIMUM_SIZE = 4;
    private static final int HISTORY_ITEMS_MINIMUM_INDEX = 0;
    /**
     * Shared by every graph instance, because it is static.
     */
    private static final Paint sLinePaint;

    static {
        sLinePaint = new Paint();
        sLinePaint.setDither(true);
        sLinePaint.setAntiAlias(true);
        sLinePaint.setColor(Color.parseColor("#585858"));
        sLinePaint.setAlpha(120);
        sLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sLinePaint.setStrokeWidth(1);
    }

    private List<HistoryItem> mHistoryItems;
    private List<HistoryGraphItem> mHistoryItemsViews;
    private GraphLinePanel mGraphLinePanel = null;

    public HistoryGraph(Context context) {
        super(context);
    }

    public HistoryGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHistoryItems(List<HistoryItem> historyItems) {
        mHistoryItems = historyItems;
        if (mHistoryItems != null) {
            // clearItems also drops the line panel, so drawItems creates and adds a fresh one.
            clearItems();
            drawItems();
        } else {
            clearItems();
        }
    }

    /**
     * Creation of the history items based on the data configured.
     */
    private void drawItems() {
        // An empty list returns here, after clearItems has already left the graph blank.
        if (mHistoryItems == null || mHistoryItems.size() <= HISTORY_ITEMS_MINIMUM_INDEX) {
            return;
        }
        int SIZE = mHistoryItems.size();

        // Example: a width of 400 gives 100 px columns.
        int cellWidth = getLayoutParams().width / HISTORY_ITEMS_MAXIMUM_SIZE;

        // calculating the vertical distance.
        List<HistoryItem> historyItems = new ArrayList<HistoryItem>(mHistoryItems);
        // A copy is sorted, because the original order decides each item's column. Sorting is
        // ascending by score, so the last element is the highest.
        Collections.sort(historyItems);
        int highestScore = historyItems.get(historyItems.size() - 1).getScore();
        int lowestScore = historyItems.get(HISTORY_ITEMS_MINIMUM_INDEX).getScore();
        int deltaScore = highestScore - lowestScore;
        Logger.i(TAG, "highestScore: " + highestScore + " lowestScore: " + lowestScore);

        // dummy item just to get the width and height of the label.
        HistoryGraphItem historyGraphItem = new HistoryGraphItem(getContext());
        historyGraphItem.setHistoryItem(historyItems.get(HISTORY_ITEMS_MINIMUM_INDEX));
        // HistoryGraphItem.onMeasure ignores the specs and reports its circle diameter, so itemW
        // and itemH both equal that diameter.
        historyGraphItem.measure(0, 0);
        int itemW = historyGraphItem.getMeasuredWidth();
        int itemH = historyGraphItem.getMeasuredHeight();

        // When every score is equal, deltaScore is 0 and the ratio stays 1, so every Y becomes 0
        // and no division by zero occurs.
        float pixelScoreRatio = 1;
        if (deltaScore > 0) {
            // The score range spans the height minus one item, so the lowest score's circle ends
            // at the bottom edge. Example: height 200, itemH 50 and scores 60 to 90 give 150 / 30
            // = 5 px per point.
            pixelScoreRatio = (float) (getLayoutParams().height - itemH) / (float) (deltaScore);
        }

        if (mHistoryItemsViews != null) {
            // The list is cleared rather than replaced, because the line panel reads this same
            // field when it draws.
            mHistoryItemsViews.clear();
        } else {
            mHistoryItemsViews = new ArrayList<HistoryGraphItem>();
        }

        // The panel is added before the items so it is drawn underneath them.
        if (mGraphLinePanel == null) {
            mGraphLinePanel = new GraphLinePanel(getContext());
            RelativeLayout.LayoutParams graphLinePanelParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mGraphLinePanel, graphLinePanelParams);
        }

        for (int i = 0; i < SIZE; i++) {
            HistoryItem historyItem = mHistoryItems.get(i);
            HistoryGraphItem historyItemView = new HistoryGraphItem(getContext());
            // Centres the item in its column. Example: cellWidth 100, itemW 50 and i = 1 give 100
            // + 50 - 25 = 125.
            int historyItemX = i * cellWidth + cellWidth / 2 - itemW / 2;
            // Continuing the example: score 90 gives Y 0, score 70 gives (90 - 70) * 5 = 100, and
            // score 60 gives 150.
            int historyItemY = (int) ((highestScore - historyItem.getScore()) * pixelScoreRatio);

            RelativeLayout.LayoutParams historyItemParams = new RelativeLayout.LayoutParams(itemW,
                    itemH);
            historyItemParams.setMargins(historyItemX, historyItemY, 0, 0);
            addView(historyItemView, historyItemParams);
            historyItemView.setHistoryItem(historyItem);
            mHistoryItemsViews.add(historyItemView);

        }
        invalidate();
        // The panel is invalidated separately so its lines are redrawn for the new item views.
        mGraphLinePanel.invalidate();
    }

    private void clearItems() {
        removeAllViews();
        // removeAllViews detached the panel, so the reference is dropped and the next drawItems
        // adds a new one.
        mGraphLinePanel = null;

    }

    /**
     * This class is responsible for drawing the lines beetween the history items.
     * 
     */
    private class GraphLinePanel extends View {
        private static final String TAG = "HistoryGraph.GraphLine";

        public GraphLinePanel(Context context) {
            super(context);
        }

        public GraphLinePanel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GraphLinePanel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // At least two items are needed to draw a line.
            if (mHistoryItemsViews != null && mHistoryItemsViews.size() >= 2) {
                int SIZE = mHistoryItemsViews.size() - 1;
                for (int i = 0; i < SIZE; i++) {
                    HistoryGraphItem startHistoryGraphItem = mHistoryItemsViews.get(i);
                    HistoryGraphItem endHistoryGraphItem = mHistoryItemsViews.get(i + 1);

                    // getLeft and getTop come from the margins after layout. Half the width and
                    // the radius reach the circle's centre, because each item is a square of the
                    // circle's diameter.
                    int startX = startHistoryGraphItem.getMeasuredWidth() / 2 + startHistoryGraphItem.getLeft();
                    int startY = startHistoryGraphItem.getCircleRadus() + startHistoryGraphItem.getTop();

                    int endX = endHistoryGraphItem.getMeasuredWidth() / 2 + endHistoryGraphItem.getLeft();
                    int endY = endHistoryGraphItem.getCircleRadus() + endHistoryGraphItem.getTop();
                    canvas.drawLine(startX, startY, endX, endY, sLinePaint);
                }
            }
            super.onDraw(canvas);
        }
    }
}
