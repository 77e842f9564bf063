package com.lanviza.logcat;

import android.util.Log;

import java.util.TimerTask;

class WatchdogTask extends TimerTask {
    final LogcatReader reader;

    WatchdogTask(LogcatReader reader) {
        this.reader = reader;
    }

    /**
     * Runs once. A reader that managed even one read is left alone.
     */
    @Override
    public void run() {
        if (reader.linesRead == 0) {
            Log.d("TESTFAIRYSDK", "Logfile watchdog woke up, and no logs were read");
            reader.listener.onStopped();
        }
        // the timer's only task has run, so its thread ends here
        reader.watchdog.cancel();
    }
}
