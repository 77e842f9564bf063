package com.lanviza.util;

import java.net.URLDecoder;

/**
 * URL text helpers.
 */
public class UrlUtils {

    /**
     * Decodes %xx escapes as UTF-8; text that isn't valid is returned as it is.
     */
    public static String decode(String text) {
        try {
            // '+' decodes to a space. A bad % escape throws, so the text comes back unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
