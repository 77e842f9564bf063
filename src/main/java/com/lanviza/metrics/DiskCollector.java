package com.lanviza.metrics;

import android.os.Environment;
import android.os.StatFs;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 6: free and total bytes of the data partition, sent when the free space changes.
 */
public class DiskCollector implements Runnable {

    private final EventManager queue;
    private long lastFree = -1;

    public DiskCollector(EventManager queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long free = stat.getAvailableBytes();
        if (free != lastFree) {
            lastFree = free;
            Map map = new HashMap(2);
            map.put("free", free);
            map.put("total", stat.getTotalBytes());
            queue.addEvent(new Event(6, map));
        }
    }
}
