/*
 * Reflection helpers that look up classes by name, build objects and call methods. Each one
 * catches any exception, logs it and returns null, so callers must check for null.
 */
package com.lormerex.android.eonviewer;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class Utilities {

	private final static String LOGTAG = "EON.Java";
	
	public static Class getClass(String className) {
		Class c;

		try {
			c = Class.forName(className);
		}
		catch (Exception e) {
			Log.d(LOGTAG, String.format("Utilities::getClass: failed to get class %s %s", className, e.toString()));
			c = null;
		}

		return c;
	}
	
	public static Object createObject(String className, Class[] argsSignature, Object... args) {

		Object o;
		try {
			
			Class<?> c = Class.forName(className);
			// getConstructor only finds public constructors whose parameter types match
			// argsSignature exactly.
			Constructor<?> ctr = c.getConstructor(argsSignature);
			o = ctr.newInstance(args);
		}
		catch (Exception e) {
			Log.d(LOGTAG, String.format("Utilities::createObject: failed to create %s %s", className, e.toString()));
			o = null;
		}
		
		return o;
	}
	
	public static Object invoke(Object object, String className, String methodName, Class[] argsSignature, Object... args) {
		
		Object o;
		try {
			
			Class<?> c = Class.forName(className);
			// getDeclaredMethod only finds methods declared on className itself, not inherited
			// ones. A null result is also what a void method returns, so null alone does not mean
			// the call failed.
			Method m = c.getDeclaredMethod(methodName, argsSignature);
			o = m.invoke(object, args);
		}
		catch (Exception e) {
			Log.d(LOGTAG, String.format("Utilities::invoke: failed to call %s.%s: %s", className, methodName, e.toString()));
			o = null;
		}
		
		return o;
	}
}
