package com.lanviza.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text.
 */
public class StackTraces {

    public static String getStackTrace(Throwable t) {
        StringWriter text = new StringWriter();
        // The trace holds the causes as printStackTrace writes them.
        t.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /**
     * The message on the first line, e.g. "java.lang.IllegalStateException: no file" gives
     * "no file". Null when that line holds only the class name.
     */
    public static String getMessage(String stackTrace) {
        int end = stackTrace.indexOf('\n');
        // With no newline the whole text is the first line. trim drops a trailing \r.
        String first = (end < 0 ? stackTrace : stackTrace.substring(0, end)).trim();
        int colon = first.indexOf(": ");
        return colon < 0 ? null : first.substring(colon + 2);
    }
}
