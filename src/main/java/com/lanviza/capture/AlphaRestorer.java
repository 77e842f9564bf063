package com.lanviza.capture;

import android.view.View;

/**
 * Revert to previously held view alpha value.
 */
public class AlphaRestorer implements Revertible {

    private View view;

    private float alpha;

    /**
     * @param view
     */
    public AlphaRestorer(View view) {
        this.view = view;

        alpha = view.getAlpha();
    }

    @Override
    public void revert() {
        view.setAlpha(alpha);
    }

}
