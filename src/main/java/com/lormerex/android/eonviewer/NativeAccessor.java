/*
 * One native hook that hands the native side its PlatformAccessor.
 */
package com.lormerex.android.eonviewer;

/**
 * Hook methods for native accessor.
 * 
 */
public abstract class NativeAccessor {

    public static native void initialize(PlatformAccessor platformAccessor);
}
