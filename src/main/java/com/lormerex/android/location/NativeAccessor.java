/*
 * Native hook that receives the location provider instance.
 */
package com.lormerex.android.location;

/**
 * Hook methods for native accessor.
 * 
 */
public abstract class NativeAccessor {

    public static native void onCreate(LocationProviderImpl locationProvider);
}
