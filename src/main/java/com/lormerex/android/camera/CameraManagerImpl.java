/*
 * A holder whose only state is the activity passed to its constructor, set once and never
 * reassigned.
 */
package com.lormerex.android.camera;

import android.app.Activity;

/**
 * The camera module that EONViewer hands to the native side; it holds the activity it was
 * created for.
 */
public class CameraManagerImpl {

	private Activity mActivity;

	public CameraManagerImpl(Activity activity) {
		mActivity = activity;
	}
}
