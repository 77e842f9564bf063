package com.lanviza.capture;

import android.graphics.Rect;
import android.view.View;

/**
 * A named view with its bounds.
 */
public class ViewInfo {

    private Rect bounds;

    private String name;

    private View view;

    /**
     * @param name
     * @param view
     * @param bounds
     */
    public ViewInfo(String name, View view, Rect bounds) {
        this.bounds = bounds;
        this.name = name;
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public Rect getBounds() {
        return bounds;
    }

    public View getView() {
        return view;
    }

}
