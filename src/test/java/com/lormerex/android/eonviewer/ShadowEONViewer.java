/*
 * Replaces EONViewer's native methods under Robolectric: each one, static or instance, appends a
 * text record in a fixed shape, such as "int answer=42" or "rotation portrait=false 1", to the
 * static calls list instead of reaching native code. EONViewerTest compares these exact strings,
 * so a change of format here must be matched in those assertions. Nothing here clears the list.
 */
package com.lormerex.android.eonviewer;

import java.util.ArrayList;
import java.util.List;

import host.ShadowNativeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what EONViewer hands to its native side. */
@Implements(EONViewer.class)
public class ShadowEONViewer extends ShadowNativeActivity {

    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void setRuntimeSettings(String settingName, int value) {
        calls.add("int " + settingName + "=" + value);
    }

    @Implementation
    protected static void setRuntimeSettings(String settingName, boolean value) {
        calls.add("boolean " + settingName + "=" + value);
    }

    @Implementation
    protected static void setRuntimeSettings(String settingName, String value) {
        calls.add("string " + settingName + "=" + value);
    }

    @Implementation
    protected static void sendEventToSim(String eventName, String argument) {
        calls.add("event " + eventName + "=" + argument);
    }

    @Implementation
    protected void setScreenRotation(boolean isPortrait, int screenRotation) {
        calls.add("rotation portrait=" + isPortrait + " " + screenRotation);
    }

    @Implementation
    protected void handleStringInput(String input) {
        calls.add("input " + input);
    }
}
