package com.lanviza;

/**
 * Told when the device was shaken.
 */
public interface SensorListener {

    void showFeedbackDialog();
}
