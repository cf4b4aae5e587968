/*
 * Singleton accelerometer listener that reports when the device comes to rest after moving.
 * startListening resets the tracking state and registers for sensor events, and stopListening
 * unregisters. Each reading is truncated to whole units and compared with the previous one; a
 * large enough change marks the device as moving, and once it has stayed still for more than 500
 * ms the listener is called once. motionPhase, pendingMotion and lastMotionTime carry this state
 * between events.
 */
package com.zendeza.zytnote.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class MotionDetector implements SensorEventListener {
    /**
     * Created on first getInstance; the Context given then is the only one ever used.
     */
    private static MotionDetector instance;
    Calendar calendar;
    /**
     * While true, every event only resets state, so no motion is ever reported.
     */
    boolean ignoreEvents;
    boolean listening;
    /**
     * True between the first still reading after movement and the listener call.
     */
    boolean pendingMotion;
    private Sensor accelerometer;
    private int lastX;
    private int lastY;
    private int lastZ;
    /**
     * Start of the current still period in wall-clock milliseconds.
     */
    private long lastMotionTime;
    private MotionListener listener;
    private int state;
    private SensorManager sensorManager;
    /**
     * 0 means no baseline reading yet, 1 means still, 2 means the last reading moved.
     */
    private int motionPhase;

    private MotionDetector(Context context) {
        ignoreEvents = false;
        lastMotionTime = 0L;
        state = 1;
        pendingMotion = false;
        listening = false;
        motionPhase = 0;
        // Sensor type 1 is Sensor.TYPE_ACCELEROMETER.
        sensorManager = (SensorManager) context.getSystemService("sensor");
        accelerometer = sensorManager.getDefaultSensor(1);
    }

    public static MotionDetector getInstance(Context context) {
        if (instance == null) {
            instance = new MotionDetector(context);
        }
        return instance;
    }

    /**
     * With motionPhase at 0 the next reading only becomes a baseline and cannot count as movement.
     */
    private void resetState() {
        motionPhase = 0;
        pendingMotion = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    /**
     * State is reset first so a baseline left from an earlier session is not compared with new
     * readings; rate 3 is SENSOR_DELAY_NORMAL.
     */
    public void startListening() {
        resetState();
        listening = true;
        sensorManager.registerListener(this, accelerometer, 3);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this, accelerometer);
        listening = false;
    }

    public void setListener(MotionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Fires the listener once the device has been still for 500 ms after a movement
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor sensor = sensorEvent.sensor;
        if (sensor != null) {
            if (ignoreEvents) {
                resetState();
            } else if (sensor.getType() == 1) {
                float[] values = sensorEvent.values;
                // The cast truncates toward zero, so 9.8 becomes 9 and sub-unit jitter on an axis
                // mostly disappears.
                int x = (int) values[0];
                int y = (int) values[1];
                int z = (int) values[2];
                calendar = Calendar.getInstance();
                long timeInMillis = calendar.getTimeInMillis();
                calendar.get(Calendar.SECOND);
                if (motionPhase != 0) {
                    int dx = Math.abs(lastX - x);
                    int dy = Math.abs(lastY - y);
                    int dz = Math.abs(lastZ - z);
                    // Euclidean change between readings: dx=1, dy=1, dz=0 gives about 1.414 and
                    // counts as moving, while a change of 1 on a single axis gives 1.0 and counts
                    // as still.
                    if (Math.sqrt((double) (((dx * dx) + (dy * dy)) + (dz * dz))) > 1.4d) {
                        motionPhase = 2;
                    } else {
                        // The first still reading after movement starts the 500 ms timer.
                        if (motionPhase == 2) {
                            lastMotionTime = timeInMillis;
                            pendingMotion = true;
                        }
                        // Example: still again at 1000 ms, readings at 1300 ms do nothing and at
                        // 1600 ms fire; any movement in between sets phase 2 and the next still
                        // reading restarts the timer.
                        if (pendingMotion && timeInMillis - lastMotionTime > 500 && !ignoreEvents) {
                            pendingMotion = false;
                            MotionListener motionListener = listener;
                            if (motionListener != null) {
                                motionListener.onMotion();
                            }
                        }
                        motionPhase = 1;
                    }
                } else {
                    // First reading after a reset only records a baseline.
                    lastMotionTime = timeInMillis;
                    motionPhase = 1;
                }
                // Stored every time, so each comparison is against the immediately preceding
                // reading.
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    public interface MotionListener {
        void onMotion();
    }
}
