/*
 * Shared base for the log reader threads. It records this process's pid and uid at construction,
 * names the thread, and holds the listener and pause flag that the subclasses' run loops check.
 * Construction also runs kill -9 on every listed pid that ProcessUtils.shouldKill selects for this
 * uid, so creating a reader has that effect before it is started.
 */
package com.lanviza.logcat;

import android.util.Log;

import com.lanviza.util.ProcessUtils;

import java.io.IOException;
import java.util.List;

public abstract class LogcatReaderBase extends Thread {

    protected int pid;
    protected int uid;
    protected LogcatListener listener;
    protected boolean hasOutput = false;
    /**
     * Volatile because pause and resumeReading are called from other threads while run reads the
     * flag in its loop.
     */
    protected volatile boolean paused = false;

    public LogcatReaderBase(LogcatListener listener) {
        super();

        this.listener = listener;
        this.setName("lanviza-logcat-reader");
        this.pid = android.os.Process.myPid();
        this.uid = android.os.Process.myUid();

        killForeignProcesses(this.uid);
    }

    public void pause() {
        this.paused = true;
    }

    public void resumeReading() {
        this.paused = false;
    }

    private void killForeignProcesses(int myUid) {
        List<String> processes = ProcessUtils.getPids();

        for (String p : processes) {
            int otherPid = Integer.valueOf(p);

            if (ProcessUtils.shouldKill(otherPid, myUid)) {
                try {
                    Runtime.getRuntime().exec("kill -9 " + p);
                } catch (IOException ex) {
                    Log.e("TESTFAIRYSDK", "E", ex);
                }
            }
        }
    }
}
