/*
 * Turns accelerometer readings into shake events once startListening registers it, until
 * stopListening unregisters it. A reading is used only when more than intervalMs has passed since
 * the last used one, and the listener is called when the rate of change exceeds shakeThreshold.
 */
package com.evrotia.livewallpaper.wave;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerometer;

	private ShakeListener listener;

	private long lastUpdateTime;
	private int intervalMs;

	private final int defaultIntervalMs = 100;
	private int shakeThreshold;
	private final int defaultThreshold = 80;

	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeDetector(Context context, ShakeListener shakeListener) {
		this.listener = shakeListener;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.intervalMs = defaultIntervalMs;

		// Backdating by one interval lets the first reading be accepted once at least a
		// millisecond has passed.
		lastUpdateTime = System.currentTimeMillis() - intervalMs;
		this.shakeThreshold = defaultThreshold;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		long currentTime = System.currentTimeMillis();
		long timeInterval = currentTime - lastUpdateTime;
		if (timeInterval > intervalMs) {
			lastUpdateTime = currentTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			// Signed deltas are summed before the absolute value is taken, so opposite changes
			// cancel: deltas 6, 2 and 1 over 125 ms give 9/125*1000 = 72, below 80.
			float speed = Math.abs(deltaX + deltaY + deltaZ) / timeInterval
					* 1000;

			if (speed > shakeThreshold) {
				if (listener != null) {
					listener.onShake();
				}
			}

			// These are updated only for accepted readings and start at 0, so the first reading is
			// compared with zero.
			lastX = x;
			lastY = y;
			lastZ = z;
		}

	}

	public void startListening() {
		if (sensorManager != null)
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopListening() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

}
