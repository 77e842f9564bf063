package com.lanviza.metrics;

import android.os.Process;
import android.os.SystemClock;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 4: the share of one core's time this process used since the last sample, in percent.
 */
public class CpuCollector implements Runnable {

    private final EventManager queue;
    private long lastCpu = Process.getElapsedCpuTime();
    private long lastTime = SystemClock.elapsedRealtime();

    public CpuCollector(EventManager queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        long cpu = Process.getElapsedCpuTime();
        long time = SystemClock.elapsedRealtime();
        if (time > lastTime) {
            Map map = new HashMap(2);
            map.put("cpu", (cpu - lastCpu) * 100 / (time - lastTime));
            queue.addEvent(new Event(4, map));
        }
        lastCpu = cpu;
        lastTime = time;
    }
}
