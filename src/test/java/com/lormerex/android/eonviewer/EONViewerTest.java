/*
 * Runs EONViewer under Robolectric with ShadowEONViewer in place of its native methods, so every
 * setting, event, rotation and text input the activity hands to its native side lands as a text
 * record in ShadowEONViewer.calls. setUp empties that shared list before each test, and the
 * assertions compare its records. Some tests reach private fields and a private method by
 * reflection, so renaming mVoIP, mPort, mPortSIPEvent or loadEONRuntimeSettings breaks them at run
 * time, not at compile time.
 */
package com.lormerex.android.eonviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.EditText;

import com.lormerex.android.TestSupport;
import com.lormerex.android.voip.PortEvent;
import com.lormerex.android.voip.PortImpl;
import com.portsip.sipsample.util.Line;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEONViewer.class)
public class EONViewerTest {

    @Before
    public void setUp() {
        // calls is static and outlives each test, so without clearing it one test's records would
        // show up in the next test's assertions.
        ShadowEONViewer.calls.clear();
    }

    /**
     * setup drives the activity through create, start and resume with the lock mode in the intent
     * extra, so the returned viewer has already applied its requested orientation.
     */
    private static EONViewer start(int lockMode) {
        Intent intent = new Intent().putExtra("com.lormerex.android.eonviewer.ORIENTATION_LOCKMODE", lockMode);
        return Robolectric.buildActivity(EONViewer.class, intent).setup().get();
    }

    @Test
    public void startsWithSettingsModulesAndAssets() throws Exception {
        EONViewer viewer = start(EONViewer.ORIENTATION_LOCKMODE_PORTRAIT);

        // containsAll ignores order and any other records, so only these three default settings
        // are pinned here.
        assertTrue(ShadowEONViewer.calls.containsAll(Arrays.asList(
                "boolean VuforiaEnabled=true", "string VuforiaKey=", "boolean PocketSphinxEnabled=false")));
        // Any log message that starts with Utilities:: fails the test, and that message is used as
        // the failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.startsWith("Utilities::"));
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        // A bitwise check: only the keep-screen-on bit has to be set, and any other window flags
        // may be set too.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A second, separate launch checks the landscape lock mode, which maps to
        // SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start(EONViewer.ORIENTATION_LOCKMODE_LANDSCAPE).getRequestedOrientation());

        // Assets are extracted on the first launch only.
        File font = new File(viewer.getFilesDir(), "GUIRes/fonts/DejaVuSans.ttf");
        assertTrue(font.exists());
        assertTrue(new File(viewer.getFilesDir(), "shaders/skinning_vs.glsl").exists());
        assertTrue(viewer.getPreferences(Context.MODE_PRIVATE).contains("LastExtractPackageTime"));
        // With the LastExtractPackageTime preference left by the first launch, a later launch must
        // not extract again, so the deleted font stays missing.
        font.delete();
        start(EONViewer.ORIENTATION_LOCKMODE_OFF);
        assertFalse(font.exists());

        // Traced expectations: "1" becomes boolean true, "42" becomes int 42, "4.2" stays a string
        // rather than a number, and "TRUE" becomes boolean true, so the case of the letters
        // doesn't matter.
        Properties properties = new Properties();
        properties.setProperty("one", "1");
        properties.setProperty("answer", "42");
        properties.setProperty("ratio", "4.2");
        properties.setProperty("loud", "TRUE");
        // Cleared after the launches, so the count of four covers only the loadEONRuntimeSettings
        // call below.
        ShadowEONViewer.calls.clear();
        // loadEONRuntimeSettings is private, so it is reached by reflection and the call needs
        // setAccessible.
        Method load = EONViewer.class.getDeclaredMethod("loadEONRuntimeSettings", Properties.class);
        load.setAccessible(true);
        load.invoke(viewer, properties);
        assertEquals(4, ShadowEONViewer.calls.size());
        assertTrue(ShadowEONViewer.calls.containsAll(Arrays.asList(
                "boolean one=true", "int answer=42", "string ratio=4.2", "boolean loud=true")));
    }

    @Test
    public void arStartUpIsRefusedWithoutAKey() {
        // Paused AsyncTasks now run inline on the calling thread, so background work started by
        // the launch completes before the dialog is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start(EONViewer.ORIENTATION_LOCKMODE_OFF);
        // Idling the main looper runs everything posted to it, including showing the dialog,
        // before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // startsWith pins only the first sentence of the message, so anything after it may change.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Vuforia App key is missing."));
    }

    @Test
    public void textInputDialogTakesAsciiOnly() {
        start(EONViewer.ORIENTATION_LOCKMODE_OFF);

        EONViewer.showInputDialog("old");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText itself, and it comes filled with the text that
        // was passed to showInputDialog.
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("old", edit.getText().toString());
        edit.setText("new text");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pure ASCII text on the positive button goes to handleStringInput, which is recorded as
        // "input new text", and then the dialog closes.
        assertEquals("input new text", ShadowEONViewer.calls.get(ShadowEONViewer.calls.size() - 1));
        assertFalse(dialog.isShowing());

        EONViewer.showInputDialog("old");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        edit = (EditText) shadowOf(dialog).getView();
        edit.setText("caf\u00e9");
        int calls = ShadowEONViewer.calls.size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Sorry, only ASCII characters supported!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(calls, ShadowEONViewer.calls.size());

        // The negative button passes the original text, "old", back to the native side rather than
        // nothing, and then closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("input old", ShadowEONViewer.calls.get(ShadowEONViewer.calls.size() - 1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sensorsAndLocationListenOnlyWhileResumed() {
        // Both rotation sensors are added before setup so that they already exist when the
        // activity starts and registers its listeners.
        ActivityController<EONViewer> controller = Robolectric.buildActivity(EONViewer.class);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
        LocationManager location = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        EONViewer viewer = controller.setup().get();

        // Each listener is checked against the default sensor of its own type, so a listener
        // registered on the wrong sensor would fail the test.
        assertTrue(shadowOf(sensors).hasListener(viewer.getRotationSensor(), sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)));
        assertTrue(shadowOf(sensors).hasListener(viewer.getGameRotationSensor(), sensors.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)));
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());

        // Pausing must unregister both sensor listeners and the single location listener.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(viewer.getRotationSensor()));
        assertFalse(shadowOf(sensors).hasListener(viewer.getGameRotationSensor()));
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());

        // Resuming must register the rotation listener and one location listener again; the game
        // rotation listener is not rechecked here.
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(viewer.getRotationSensor()));
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    public void rotationIsPassedOnWhenItChanges() {
        ActivityController<EONViewer> controller = Robolectric.buildActivity(EONViewer.class).setup();
        // setup ends with a rotation report: portrait with Surface.ROTATION_0, which is 0.
        assertEquals("rotation portrait=true 0", ShadowEONViewer.calls.get(ShadowEONViewer.calls.size() - 1));

        ShadowEONViewer.calls.clear();
        // Passing the unchanged configuration must add no record, so the rotation is reported only
        // when it changes.
        controller.configurationChange(controller.get().getResources().getConfiguration());
        assertTrue(ShadowEONViewer.calls.isEmpty());

        // +land switches the configuration to landscape, and the display is set to ROTATION_90,
        // which is 1, so the one record expected is "rotation portrait=false 1".
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(Arrays.asList("rotation portrait=false 1"), ShadowEONViewer.calls);
    }

    @Test
    public void destroyTakesVoipOfflineAndDeletesSessionDownloads() throws Exception {
        ActivityController<EONViewer> controller = Robolectric.buildActivity(EONViewer.class).setup();
        EONViewer viewer = controller.get();
        // Puts a file where downloadsForTheEngineIntoTheSessionFolder shows that downloads are
        // saved, under session_downloads in the cache directory.
        File download = new File(viewer.getCacheDir(), "session_downloads/scene.emz");
        download.getParentFile().mkdirs();
        download.createNewFile();

        // Reflection from mVoIP to mPort reaches the PortImpl, and DialTo then opens a session
        // that findSessionByIndex(0) returns.
        PortImpl port = (PortImpl) field(field(viewer, "mVoIP"), "mPort");
        port.DialTo("101", true, 0);
        Line line = ((PortEvent) field(port, "mPortSIPEvent")).findSessionByIndex(0);
        assertTrue(line.getSessionState());

        // Teardown runs in Android's order, and destroy must both end the session and remove the
        // whole session_downloads folder, not just its files.
        controller.pause().stop().destroy();
        assertFalse(line.getSessionState());
        assertFalse(download.getParentFile().exists());
    }

    /**
     * getDeclaredField searches only the runtime class of the object, so a field that the object
     * inherits from a superclass throws NoSuchFieldException here.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void downloadsForTheEngineIntoTheSessionFolder() throws Exception {
        EONViewer viewer = start(EONViewer.ORIENTATION_LOCKMODE_OFF);
        PlatformAccessor accessor = new PlatformAccessorImpl(viewer);
        byte[] body = "scene".getBytes();
        // Port 0 is passed to TestSupport.serve, and each URL is built from the running server, so
        // no fixed port is assumed.
        HttpServer server = TestSupport.serve(0, "/data/scene.emz", body);
        try {
            String path = accessor.createHttpConnection(TestSupport.url(server, "/data/scene.emz")).download();
            // download returns the saved path, which keeps the last segment of the URL, scene.emz,
            // as the file name under session_downloads.
            assertEquals(new File(viewer.getCacheDir(), "session_downloads/scene.emz").getPath(), path);
            assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
            // A path that the server does not serve makes download return null instead of
            // throwing.
            assertNull(accessor.createHttpConnection(TestSupport.url(server, "/data/missing.emz")).download());
        } finally {
            // The server is stopped in finally with no delay, so it also shuts down when an
            // assertion fails.
            server.stop(0);
        }
    }
}
