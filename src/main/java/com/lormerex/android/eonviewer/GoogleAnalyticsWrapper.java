/*
 * Builds the analytics object by class name through a constructor that takes a Context, passing
 * the activity, then calls the native onCreate hook by name; the hook's parameter type is also
 * looked up by name, so nothing here links to those classes at compile time.
 */
package com.lormerex.android.eonviewer;

import android.app.Activity;
import android.content.Context;

/**
 * Creates the analytics module by name and hands it to the native side; without the module the
 * viewer runs on.
 */
class GoogleAnalyticsWrapper {

	public static void onCreate(Activity activity) {
		Object analytics = Utilities.createObject("com.lormerex.android.analytics.GoogleAnalyticsImpl",
				new Class[] { Context.class }, activity);
		Utilities.invoke(null, "com.lormerex.android.analytics.NativeAccessor", "onCreate",
				new Class[] { Utilities.getClass("com.lormerex.android.analytics.GoogleAnalytics") }, analytics);
	}
}
