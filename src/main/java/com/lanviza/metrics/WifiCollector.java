package com.lanviza.metrics;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 17: the wifi signal level, 0 to 4, sent when it changes.
 */
public class WifiCollector implements Runnable {

    private final EventManager queue;
    private final WifiManager wifiManager;
    private int last = -1;

    public WifiCollector(EventManager queue, WifiManager wifiManager) {
        this.queue = queue;
        this.wifiManager = wifiManager;
    }

    @Override
    public void run() {
        WifiInfo info = wifiManager.getConnectionInfo();
        int level = info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
        if (level != last) {
            last = level;
            Map map = new HashMap(2);
            map.put("level", level);
            queue.addEvent(new Event(17, map));
        }
    }
}
