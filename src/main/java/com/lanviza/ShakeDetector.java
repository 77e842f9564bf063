package com.lanviza;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and tells the listener of a shake: three jolts over 2.5 g within
 * one second. Another shake counts only after that second.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;

    private SensorListener listener;
    private long firstJolt = 0;
    private int jolts = 0;

    public void setListener(SensorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) < THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - firstJolt > 1000) {
            firstJolt = now;
            jolts = 0;
        }
        if (++jolts == 3 && listener != null) {
            listener.showFeedbackDialog();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
