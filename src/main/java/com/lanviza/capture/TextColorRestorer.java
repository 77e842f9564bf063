/*
 * Snapshots a TextView's full text color state list when constructed, so revert restores the
 * colors as they were then, undoing later changes.
 */
package com.lanviza.capture;

import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * Revert to previously held TextView text colors.
 *
 */
public class TextColorRestorer implements Revertible {

    private ColorStateList textColors;

    private TextView textView;

    /**
     * @param textView
     */
    public TextColorRestorer(TextView textView) {
        this.textView = textView;

        textColors = textView.getTextColors();
    }

    @Override
    public void revert() {
        textView.setTextColor(textColors);
    }

}
