package com.lanviza.metrics;

import android.util.Log;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs every collector once per tick of its timer, unless paused. A collector that throws is
 * logged and the others still run.
 */
public class CollectorScheduler extends TimerTask {

    private final List<Runnable> collectors = new CopyOnWriteArrayList<Runnable>();
    private volatile boolean paused = false;

    public void add(Runnable collector) {
        collectors.add(collector);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public void run() {
        if (paused) {
            return;
        }
        for (Runnable collector : collectors) {
            try {
                collector.run();
            } catch (Throwable t) {
                Log.e("LANVIZA", "Collector failed", t);
            }
        }
    }
}
