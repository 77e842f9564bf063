/*
 * Shows one history entry as a square text view the size of a 35 dp circle, with centred text. The
 * background and text colour come from the entry's safety level. The size is set in initialize and
 * enforced in onMeasure. HistoryGraph relies on this when it measures a sample item and finds
 * circle centres through getCircleRadus.
 */
package com.elrelia.central.ui.widgets.managerdashboard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrelia.central.data.dao.SafetyLevel;

/**
 * A single item of the HistoryGraph.
 */

public class HistoryGraphItem extends TextView {
    private static final String TAG = "HistoryGraphItem";

    /**
     * initialize converts this to pixels; for example, density 2 gives a 70 px diameter and a 35
     * px radius.
     */
    private static final int CIRCLE_DIAMETER_DP = 35;
    private static final int PRESENTUAL_TEXT_SIZE_DP = 9;

    private static final int PRESENTUAL_TEXT_SIZE_DP_SMALL = 7;


    public static final String SAFETY_SCORE_NOT_AVAILABLE = "N/A";

    private int mCircleDiameter;
    private int mCircleRadius;
    private Resources mResources;

    public HistoryGraphItem(Context context) {
        super(context);
        initialize();
    }

    public HistoryGraphItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HistoryGraphItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mResources = getResources();
        mCircleDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HistoryGraphItem.CIRCLE_DIAMETER_DP, mResources.getDisplayMetrics());

        // Integer division rounds down, so a 53 px diameter gives a 26 px radius.
        mCircleRadius = mCircleDiameter / 2;

        // These are only defaults; HistoryGraph passes its own RelativeLayout params when it adds
        // the view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCircleDiameter,
                mCircleDiameter);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so even measure(0, 0) reports the diameter for both
        // sides.
        setMeasuredDimension(mCircleDiameter, mCircleDiameter);
    }

    public void setHistoryItem(HistoryItem historyItem) {
        SafetyLevel safetyLevel = historyItem.getSafetyLevel();
        // The background drawable and the text colour ids both come from the entry's SafetyLevel.
        setBackgroundResource(safetyLevel.getGraphBackgroundResource());
        setTextColor(mResources.getColor(safetyLevel.getDashboardColor()));
        // The text size is the same 16 sp for every level.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setText(historyItem.getPresentualText());
        invalidate();
    }

    /**
     * Half the diameter in pixels; HistoryGraph adds it to the view's top to reach the circle's
     * vertical centre.
     */
    public int getCircleRadus() {
        return mCircleRadius;
    }

}
