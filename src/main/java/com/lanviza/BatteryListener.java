package com.lanviza;

import java.util.Map;

/**
 * Receives each battery sample.
 */
public interface BatteryListener {

    /**
     * The map holds "level", "plugged" and "status", all Integer values.
     */
    void onEvent(Map batteryEventData);
}
