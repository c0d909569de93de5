/*
 * A SensorEventListener that is registered at game rate between activityStart and activityStop.
 * Each event's values are copied into a new array that replaces the previous one, and getValues
 * hands out that array. Readers and the sensor callback share this object's lock, so a reader
 * always sees one whole reading.
 */
package com.lormerex.android.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the rotation vector sensor while the activity runs and keeps the latest reading
 * for the native side, which reaches it through EONViewer.getRotationSensor().
 */
public class RotationSensor implements SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float[] mValues = new float[0];

	public RotationSensor(Activity activity) {
		this(activity, Sensor.TYPE_ROTATION_VECTOR);
	}

	protected RotationSensor(Activity activity, int sensorType) {
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(sensorType);
	}

	public void activityStart() {
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void activityStop() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * The latest reading; empty until the sensor has reported.
	 */
	public synchronized float[] getValues() {
		return mValues;
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		// Cloned because the framework may reuse the event and its array; the copy also keeps an
		// array already returned by getValues from changing underneath its reader.
		mValues = event.values.clone();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
