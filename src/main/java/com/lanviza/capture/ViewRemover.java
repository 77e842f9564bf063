package com.lanviza.capture;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the view from its parent.
 */
public class ViewRemover implements Revertible {

    private View view;

    /**
     * @param view
     */
    public ViewRemover(View view) {
        this.view = view;
    }

    @Override
    public void revert() {
        ((ViewGroup)view.getParent()).removeView(view);
    }

}
