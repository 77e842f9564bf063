package com.lanviza.metrics;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 12: the phone signal level, 0 (none) to 4 (great), sent when it changes.
 */
public class SignalCollector implements Runnable {

    private final EventManager queue;
    private final TelephonyManager telephonyManager;
    private int last = -1;

    public SignalCollector(EventManager queue, TelephonyManager telephonyManager) {
        this.queue = queue;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void run() {
        SignalStrength strength = telephonyManager.getSignalStrength();
        if (strength != null && strength.getLevel() != last) {
            last = strength.getLevel();
            Map map = new HashMap(2);
            map.put("level", last);
            queue.addEvent(new Event(12, map));
        }
    }
}
