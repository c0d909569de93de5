/*
 * Robolectric tests for DownloadActivity against a loopback HttpServer. A link is downloaded into
 * the cache folder, then EONViewer is started with extras taken from the link's query, and the
 * activity finishes. All extra keys share the EXTRA prefix. Other tests cover defaults when the
 * query leaves options out, the error text when a download fails, and file links that start the
 * viewer with no download.
 */
package com.lormerex.android.eemobileplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eonsportsvr.canesvr.R;
import com.lormerex.android.TestSupport;
import com.lormerex.android.eonviewer.EONViewer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private static final String EXTRA = "com.lormerex.android.eonviewer.";

    private static DownloadActivity start(String link) {
        return Robolectric.buildActivity(DownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void downloadsThenStartsTheViewer() throws Exception {
        byte[] body = new byte[40000];
        Arrays.fill(body, (byte) 7);
        // Port 0 picks a free port, and url reads it back to build the link.
        HttpServer server = TestSupport.serve(0, "/sims/demo.emz", body);
        try {
            // Each query option maps to one extra below: AR=true, Stereo=false, Orbit=false,
            // VROrbit=true, and RotationLock=2 to ORIENTATION_LOCKMODE 2.
            String link = TestSupport.url(server, "/sims/demo.emz") + "?AR=true&Stereo=false&Orbit=false&VROrbit=true&RotationLock=2";
            // With InjectionTemplate.emz present in the files folder, the viewer is expected to
            // get INJECTION_ENABLED true and INJECTION_FILE naming that file.
            new File(RuntimeEnvironment.getApplication().getFilesDir(), "InjectionTemplate.emz").createNewFile();
            // The default uncaught exception handler is saved and compared afterwards, so the
            // activity must leave it in place.
            Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
            DownloadActivity activity = start(link);
            // Polls until a viewer start is queued, since the download finishes after start
            // returns; peek leaves the intent for getNextStartedActivity below.
            TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertSame(appHandler, Thread.getDefaultUncaughtExceptionHandler());

            File saved = new File(activity.getCacheDir(), "downloadedFile.emz");
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            // The progress bar must read 100 once the download is done.
            assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBarDownload)).getProgress());
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(EONViewer.class.getName(), viewer.getComponent().getClassName());
            assertEquals(saved.getPath(), viewer.getStringExtra(EXTRA + "SIMULATION_FILE"));
            assertTrue(viewer.getBooleanExtra(EXTRA + "INJECTION_ENABLED", false));
            assertTrue(viewer.getBooleanExtra(EXTRA + "AR_ENABLED", false));
            assertFalse(viewer.getBooleanExtra(EXTRA + "STEREO_ENABLED", true));
            assertFalse(viewer.getBooleanExtra(EXTRA + "ORBIT_ENABLED", true));
            assertTrue(viewer.getBooleanExtra(EXTRA + "VRORBIT_ENABLED", false));
            assertEquals(2, viewer.getIntExtra(EXTRA + "ORIENTATION_LOCKMODE", -1));
            assertEquals("InjectionTemplate.emz", viewer.getStringExtra(EXTRA + "INJECTION_FILE"));
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void viewerOptionsDefaultFromTheLink() {
        DownloadActivity activity = start("file:///sdcard/demo.emz");
        // A file link starts the viewer at once; that first intent is taken here so the next read
        // sees only the launchNativeActivity intent.
        shadowOf(activity).getNextStartedActivity();

        // Options left out take defaults: with only Stereo and DisableInjection given, injection
        // is off, orbit on, VR orbit off and lock mode 1, and there is no INJECTION_FILE extra.
        activity.launchNativeActivity("/data/demo.emz", "http://127.0.0.1/demo.emz?Stereo=true&DisableInjection=true");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertFalse(viewer.getBooleanExtra(EXTRA + "INJECTION_ENABLED", true));
        assertTrue(viewer.getBooleanExtra(EXTRA + "ORBIT_ENABLED", false));
        assertFalse(viewer.getBooleanExtra(EXTRA + "VRORBIT_ENABLED", true));
        assertEquals(1, viewer.getIntExtra(EXTRA + "ORIENTATION_LOCKMODE", -1));
        assertFalse(viewer.hasExtra(EXTRA + "INJECTION_FILE"));

        // AR=false alone leaves injection on, and the unparsable RotationLock=x gives lock mode 0,
        // not the default of 1.
        activity.launchNativeActivity("/data/demo.emz", "http://127.0.0.1/demo.emz?AR=false&RotationLock=x");
        viewer = shadowOf(activity).getNextStartedActivity();
        assertTrue(viewer.getBooleanExtra(EXTRA + "INJECTION_ENABLED", false));
        assertEquals(0, viewer.getIntExtra(EXTRA + "ORIENTATION_LOCKMODE", -1));
    }

    @Test
    public void showsWhyTheDownloadFailed() throws Exception {
        // The server serves only demo.emz, so missing.emz gets a 404 and the text shows the HTTP
        // code.
        HttpServer server = TestSupport.serve(0, "/sims/demo.emz", new byte[0]);
        String missing = TestSupport.url(server, "/sims/missing.emz");
        try {
            DownloadActivity activity = start(missing);
            TextView text = activity.findViewById(R.id.progressText);
            TestSupport.idleUntil(() -> text.length() > 0);
            assertEquals("Download failed: HTTP error 404", text.getText().toString());
            // The progress bar is hidden on failure.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBarDownload).getVisibility());
        } finally {
            server.stop(0);
        }

        // Once the server has stopped, the same link cannot connect, and the text carries the
        // exception's class name.
        DownloadActivity activity = start(missing);
        TextView text = activity.findViewById(R.id.progressText);
        TestSupport.idleUntil(() -> text.length() > 0);
        assertTrue(text.getText().toString().startsWith("Download failed: java.net.ConnectException"));
    }

    @Test
    public void fileLinkOpensTheViewerAtOnce() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // A .txt file link resolves to nothing, while an .emz file link resolves to exactly one
        // activity, so the filter goes by the file extension.
        assertTrue(packages.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.txt")), 0).isEmpty());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/sims/demo.emz"));
        List<ResolveInfo> resolved = packages.queryIntentActivities(link, 0);
        assertEquals(1, resolved.size());
        Class<? extends Activity> target = Class.forName(resolved.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(target, link).setup().get();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(EONViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the path from the URI, without the file scheme.
        assertEquals("/sdcard/sims/demo.emz", viewer.getStringExtra(EXTRA + "SIMULATION_FILE"));
        assertTrue(activity.isFinishing());
    }
}
