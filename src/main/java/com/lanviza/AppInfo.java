package com.lanviza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.capture.CaptureListener;
import com.lanviza.capture.ViewInfo;
import com.lanviza.util.FrameResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Captures the app's screen from its view hierarchy: draws the root view and the extra roots
 * (dialogs, toasts) at their places on one bitmap, blacks out the views whose ids are secure,
 * describes the view tree and finds ad views, then hands all three to the listener. Runs on the
 * UI thread.
 */
public class AppInfo {

    /**
     * Written into the frame as "screen" only when set.
     */
    private String screenName;

    /**
     * A new Paint fills in opaque black.
     */
    private final Paint secure = new Paint();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void captureView(View root, Set secureIds, ArrayList extraRoots, CaptureListener sink) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            // not laid out yet: the listener still hears of it, so that the next capture may start
            sink.onBitmapWithViews(null, null, null);
            return;
        }
        // The bitmap is the root's size; parts of extra roots beyond it are clipped.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = new ArrayList<View>();
        roots.add(root);
        if (extraRoots != null) {
            roots.addAll(extraRoots);
        }
        FrameResult frame = new FrameResult();
        // Filled by describe with a ViewInfo per view whose class name ends in "AdView".
        List ads = new ArrayList();
        try {
            if (screenName != null) {
                frame.put("screen", screenName);
            }
            JSONArray windows = new JSONArray();
            // Drawn in list order, so dialogs and toasts lie over the root.
            for (View view : roots) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                view.draw(canvas);
                canvas.restore();
                // Described after its window is drawn, so the black boxes of secure views lie over
                // the drawing.
                windows.put(describe(view, secureIds, canvas, ads));
            }
            frame.put("windows", windows);
        } catch (JSONException e) {
            // the tree is left out
        }
        // The bitmap is sent even when the tree could not be built; the frame then lacks
        // "windows".
        sink.onBitmapWithViews(bitmap, frame, ads);
    }

    private FrameResult describe(View view, Set secureIds, Canvas canvas, List ads) throws JSONException {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen coordinates, the same ones the windows were drawn at on the canvas.
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        String name = view.getClass().getName();
        // The id is boxed to an Integer, so the set must hold Integers.
        if (secureIds != null && secureIds.contains(view.getId())) {
            canvas.drawRect(rect, secure);
        }
        // Matched by class-name suffix only, so any class whose name ends in "AdView" is listed.
        if (name.endsWith("AdView")) {
            ads.add(new ViewInfo(name, view, rect));
        }
        FrameResult node = new FrameResult();
        node.put("class", name);
        // Views without an id get no "id" key.
        if (view.getId() != View.NO_ID) {
            node.put("id", view.getId());
        }
        node.put("rect", new JSONArray().put(rect.left).put(rect.top).put(rect.right).put(rect.bottom));
        if (view instanceof ViewGroup) {
            JSONArray children = new JSONArray();
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only visible children are described, blacked out or checked for ads. Hidden
                // ones, with their subtrees, are left out.
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    children.put(describe(group.getChildAt(i), secureIds, canvas, ads));
                }
            }
            node.put("children", children);
        }
        return node;
    }
}
