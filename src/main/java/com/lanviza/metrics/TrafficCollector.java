package com.lanviza.metrics;

import android.net.TrafficStats;
import android.os.Process;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 8: bytes this app received and sent since the last sample, and the bytes of the frames
 * uploaded among them.
 */
public class TrafficCollector implements Runnable {

    private final EventManager queue;
    private final int uid = Process.myUid();
    private long lastRx = TrafficStats.getUidRxBytes(uid);
    private long lastTx = TrafficStats.getUidTxBytes(uid);
    private long frameBytes = 0;

    public TrafficCollector(EventManager queue) {
        this.queue = queue;
    }

    /**
     * @param time  not used
     * @param bytes size of the frame sent
     */
    public synchronized void onFrameSent(long time, int bytes) {
        frameBytes += bytes;
    }

    @Override
    public synchronized void run() {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        Map map = new HashMap(4);
        map.put("rx", rx - lastRx);
        map.put("tx", tx - lastTx);
        map.put("frames", frameBytes);
        queue.addEvent(new Event(8, map));
        lastRx = rx;
        lastTx = tx;
        frameBytes = 0;
    }
}
