/*
 * Receives each parsed log line as level, tag and message, plus a notice when reading stops.
 */
package com.lanviza.logcat;

public interface LogcatListener {
    void onLine(String level, String tag, String message);

    void onStopped();
}
