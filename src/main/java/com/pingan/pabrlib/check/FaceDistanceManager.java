/*
 * SensorEventListener that holds the sensor service. stop unregisters it, and setAllSensorInterval
 * only stores the wanted interval in milliseconds.
 */
package com.pingan.pabrlib.check;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Motion sensors watched during the near/far step.
 */
public class FaceDistanceManager implements SensorEventListener {
    private final SensorManager sensorManager;
    private int intervalMillis;

    public FaceDistanceManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setAllSensorInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void stop() {
        // unregisterListener(this) removes this listener from every sensor at once, and does
        // nothing harmful when none was registered.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
