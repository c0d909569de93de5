/*
 * Reflectively constructs the Tapjoy object, with the activity as its Context argument, and gives
 * it to the native onCreate hook, whose parameter type is also resolved from a class name.
 */
package com.lormerex.android.eonviewer;

import android.app.Activity;
import android.content.Context;

/**
 * Creates the Tapjoy module by name and hands it to the native side; without the module the
 * viewer runs on.
 */
class TapjoyWrapper {

	public static void onCreate(Activity activity) {
		Object tapjoy = Utilities.createObject("com.lormerex.android.tapjoy.TapjoyImpl",
				new Class[] { Context.class }, activity);
		Utilities.invoke(null, "com.lormerex.android.tapjoy.NativeAccessor", "onCreate",
				new Class[] { Utilities.getClass("com.lormerex.android.tapjoy.Tapjoy") }, tapjoy);
	}
}
