/*
 * Only chooses the sensor type passed to RotationSensor's protected constructor; registration and
 * the storing of readings are inherited unchanged.
 */
package com.lormerex.android.sensors;

import android.app.Activity;
import android.hardware.Sensor;

/**
 * The game rotation vector sensor (no magnetometer), read like RotationSensor; the native side
 * reaches it through EONViewer.getGameRotationSensor().
 */
public class GameRotationSensor extends RotationSensor {

	public GameRotationSensor(Activity activity) {
		super(activity, Sensor.TYPE_GAME_ROTATION_VECTOR);
	}
}
