package com.lanviza.capture;

import android.view.View;

/**
 * Marks the view as not drawing itself.
 */
public class DrawDisabler implements Revertible {

    private View view;

    /**
     * @param view
     */
    public DrawDisabler(View view) {
        this.view = view;
    }

    @Override
    public void revert() {
        view.setWillNotDraw(true);
    }

}
