package com.lanviza.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * View tree walks.
 */
public class ViewUtils {

    public static View findRootView(View view) {
        return view.getRootView();
    }

    /**
     * Whether view is root or lies under it.
     */
    public static boolean containsView(View root, View view) {
        // A null view is under no root. The walk up stops at the first parent that isn't a View.
        ViewParent parent = view == null ? null : view.getParent();
        return view == root || (parent instanceof View && containsView(root, (View) parent));
    }

    /**
     * The views of the given class in the tree under root, root included, in tree order.
     */
    public static List findViews(View root, Class type) {
        List found = new ArrayList();
        collect(root, type, found);
        return found;
    }

    private static void collect(View view, Class type, List found) {
        // The root itself is tested too, so a root of the given type comes first in the list.
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}
