package com.lanviza.util;

import org.json.JSONObject;

/**
 * The view tree of one captured frame, as JSON: each node has "class", "id" (when set), "rect"
 * [left, top, right, bottom] on screen and "children".
 */
public class FrameResult extends JSONObject {
}
