/*
 * A static native hook; calling it needs the JNI library loaded first.
 */
package com.lormerex.android.camera;

/**
 * Hook methods for native accessor.
 * 
 */
public abstract class NativeAccessor {

    public static native void onCreate(CameraManagerImpl cameraManager);
}
