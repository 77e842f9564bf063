package com.lanviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns each ACTION_BATTERY_CHANGED broadcast into a sample for the listener: "level" in percent,
 * "plugged" and "status" as BatteryManager gives them.
 */
public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Broadcasts are ignored while no listener is set.
     */
    private BatteryListener listener;

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Drops broadcasts without a level, and a scale of zero that would divide by zero.
        if (listener == null || level < 0 || scale <= 0) {
            return;
        }
        Map map = new HashMap(4);
        // Scaled to percent with truncation: level 150 of scale 200 gives 75, and 199 of 200 gives
        // 99.
        map.put("level", level * 100 / scale);
        map.put("plugged", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        map.put("status", intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
        listener.onEvent(map);
    }
}
