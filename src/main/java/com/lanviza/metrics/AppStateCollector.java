package com.lanviza.metrics;

import android.os.Handler;
import android.os.Looper;

import com.lanviza.Event;
import com.lanviza.SessionState;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 16 with type 6: the app is not responding. Each tick posts a probe to the main thread;
 * a probe still waiting at the next tick means the main thread has been blocked for a whole
 * tick. Not sent while the app is crashing.
 */
public class AppStateCollector implements Runnable {

    private final EventManager queue;
    private final SessionState state;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean answered = true;
    private final Runnable probe = new Runnable() {
        @Override
        public void run() {
            answered = true;
        }
    };

    public AppStateCollector(EventManager queue, SessionState state) {
        this.queue = queue;
        this.state = state;
    }

    @Override
    public void run() {
        if (!answered) {
            if (!state.isCrashing()) {
                Map map = new HashMap(2);
                map.put("type", 6);
                queue.addEvent(new Event(16, map));
            }
            return;
        }
        answered = false;
        mainThread.post(probe);
    }
}
