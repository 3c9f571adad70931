/*
 * Detects shakes from the accelerometer. start registers this object for readings at UI rate, each
 * reading becomes a total force in g that is compared with a threshold, and stop unregisters it.
 * Shakes go to the single OnShakeListener, and lastShakeTime keeps reports at least a second
 * apart.
 */
package com.calriza.callsupad.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the phone, at most once a second.
 */
public class GravitySensorHelper implements SensorEventListener {
    /**
     * A phone at rest reads about 1 g, so only a sharp movement gets past this.
     */
    private static final float SHAKE_THRESHOLD = 2.7f; // in g
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * Zero until the first shake, so the first shake always passes the interval check.
     */
    private long lastShakeTime;

    public GravitySensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void start() {
        // Without a sensor manager or an accelerometer, start does nothing and no shake is ever
        // reported.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: readings of 20, 15 and 9.81 m/s² give about 2.04, 1.53 and 1.0 g, a magnitude
        // of about 2.74, just over the threshold.
        double force = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        if (force > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            // The time is recorded even when no listener is set, so a shake in that state still
            // blocks reports for the next second.
            lastShakeTime = now;
            if (onShakeListener != null) onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
