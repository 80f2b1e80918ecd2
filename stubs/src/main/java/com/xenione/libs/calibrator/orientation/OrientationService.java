// Stand-in for the xenione calibrator library's OrientationService (not served here): reads the
// accelerometer and magnetometer, computes azimuth, pitch and roll in degrees and hands
// {azimuth, pitch, roll} to the registered listeners, the azimuth passed through the X filter.
package com.xenione.libs.calibrator.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.xenione.libs.calibrator.orientation.filters.Filter;

import java.util.ArrayList;
import java.util.List;

public class OrientationService implements SensorEventListener {

    public interface UpdateListener {
        void onUpdate(float[] values);
    }

    private final SensorManager sensorManager;
    private final List<UpdateListener> listeners = new ArrayList<>();
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private boolean hasGravity, hasGeomagnetic, running;
    private Filter filterX;
    /** Azimuth made continuous across the 0/360 seam, so the filter does not average 359 and 1 to 180. */
    private float unwrapped;
    private boolean hasAzimuth;

    public OrientationService(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerUpdateListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void setFilterX(Filter filter) {
        this.filterX = filter;
    }

    /** Starts listening with the given sampling period in milliseconds. */
    public void start(int periodMillis) {
        if (running || sensorManager == null) return;
        Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (acc == null || mag == null) return;
        running = true;
        sensorManager.registerListener(this, acc, periodMillis * 1000);
        sensorManager.registerListener(this, mag, periodMillis * 1000);
    }

    public void stop() {
        if (!running) return;
        running = false;
        sensorManager.unregisterListener(this);
        hasGravity = hasGeomagnetic = hasAzimuth = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (!hasGravity || !hasGeomagnetic) return;
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
        SensorManager.getOrientation(rotation, orientation);

        float azimuth = (float) Math.toDegrees(orientation[0]);
        if (!hasAzimuth) {
            unwrapped = azimuth;
            hasAzimuth = true;
        } else {
            float step = azimuth - unwrapped % 360f;
            step = ((step % 360f) + 540f) % 360f - 180f;
            unwrapped += step;
        }
        float x = filterX != null ? filterX.filter(unwrapped) : unwrapped;
        float[] values = {
                ((x % 360f) + 360f) % 360f,
                (float) Math.toDegrees(orientation[1]),
                (float) Math.toDegrees(orientation[2])
        };
        for (UpdateListener l : new ArrayList<>(listeners)) l.onUpdate(values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
