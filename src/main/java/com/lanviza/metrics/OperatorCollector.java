package com.lanviza.metrics;

import android.telephony.TelephonyManager;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 13: the name of the mobile network operator, sent when it changes.
 */
public class OperatorCollector implements Runnable {

    private final EventManager queue;
    private final TelephonyManager telephonyManager;
    private String last = null;

    public OperatorCollector(EventManager queue, TelephonyManager telephonyManager) {
        this.queue = queue;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void run() {
        String operator = telephonyManager.getNetworkOperatorName();
        if (operator != null && !operator.equals(last)) {
            last = operator;
            Map map = new HashMap(2);
            map.put("operator", operator);
            queue.addEvent(new Event(13, map));
        }
    }
}
