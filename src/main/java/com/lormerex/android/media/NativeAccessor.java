/*
 * Static native hook taking the voice recorder; implemented in JNI.
 */
package com.lormerex.android.media;

/**
 * Hook methods for native accessor.
 * 
 */
public abstract class NativeAccessor {

    public static native void onCreate(IVoiceRecorderImpl voiceRecorder);
}
