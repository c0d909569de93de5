/*
 * Robolectric tests for BrowserActivity, the WebView library screen, with ShadowEONViewer
 * installed over EONViewer so that viewer calls land in its static calls list. Each test builds a
 * fresh activity and checks one behaviour: the start page and its WebView settings, deep links,
 * the offline retry dialog, the template download, link routing, the AR menu toggle, the
 * JavaScript bridge, back navigation and viewer events. setUp clears the shared list, so an
 * assertion about the latest call sees only this test's calls.
 */
package com.lormerex.android.eemobileplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eonsportsvr.canesvr.R;
import com.lormerex.android.TestSupport;
import com.lormerex.android.eonviewer.EONViewer;
import com.lormerex.android.eonviewer.ShadowEONViewer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEONViewer.class)
public class BrowserActivityTest {

    /**
     * Uses the activity's own constant; expected URLs are built by appending a route fragment, for
     * example START_URL followed by #/home.
     */
    private static final String START_URL = BrowserActivity.START_URL;

    @Before
    public void setUp() {
        // calls is static, so without clearing it, entries from earlier tests would remain.
        ShadowEONViewer.calls.clear();
    }

    private static BrowserActivity start(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is fully
        // resumed and visible when this returns.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void opensTheLibrary() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        WebView browser = webView(controller.get());
        // Neither the start's resume nor a later one reloads the page.
        controller.pause().resume();
        assertEquals(START_URL + "#/home", shadowOf(browser).getLastLoadedUrl());
        // The user agent keeps the WebView default with a suffix added, checked only as an ending;
        // pages loaded from file URLs may not read other files or other origins.
        assertTrue(browser.getSettings().getUserAgentString().endsWith(" EONExperienceVR/1.0"));
        assertFalse(browser.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(browser.getSettings().getAllowUniversalAccessFromFileURLs());

        View progress = controller.get().findViewById(R.id.progressIndicator);
        // The client is driven directly: a page start must show the progress indicator, and the
        // page finish must hide it as INVISIBLE rather than GONE.
        WebViewClient client = shadowOf(browser).getWebViewClient();
        client.onPageStarted(browser, START_URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(browser, START_URL);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void deepLinkOpensSimulationOrCategory() {
        // A simulation query parameter maps to the detail route: simulation=42 gives #/detail/42.
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("eon://library?simulation=42")));
        assertEquals(START_URL + "#/detail/42", shadowOf(webView(activity)).getLastLoadedUrl());

        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        // A link delivered later through newIntent, between pause and resume, is also followed:
        // category=physics gives #/category/physics.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("eon://library?category=physics"))).resume();
        assertEquals(START_URL + "#/category/physics", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkAsksToRetry() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class);
        // The network is removed before setup so the activity sees none from its start, and the
        // original info is kept so it can be restored later.
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BrowserActivity activity = controller.setup().get();

        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Internet connection"));
        // While offline, nothing is loaded.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before the positive button is pressed, so the retry can succeed;
        // the looper is then idled so any posted work runs before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A retry loads plain START_URL, without the #/home fragment that a normal start adds.
        assertEquals(START_URL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void downloadsTheInjectionTemplate() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the download happens during start
        // and only its posted results need the idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Uri base = Uri.parse(BrowserActivity.EXTERNAL_INJECTION_TEMPLATE_BASEPATH);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "InjectionTemplate.emz");

        // The server takes the port from the template base URL but serves only another path, so
        // the template request gets a 404 and no file may be saved.
        HttpServer server = TestSupport.serve(base.getPort(), "/elsewhere", new byte[0]);
        try {
            start(new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(saved.exists());
        } finally {
            // Stopped in finally so the fixed port is free again for the second server.
            server.stop(0);
        }

        byte[] template = "template".getBytes(StandardCharsets.UTF_8);
        // This server answers the base path followed by 1.0/InjectionTemplate.emz, and the body
        // must reach the files folder unchanged.
        server = TestSupport.serve(base.getPort(), base.getPath() + "1.0/InjectionTemplate.emz", template);
        try {
            start(new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("template", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void handlesLinks() {
        BrowserActivity activity = start(new Intent());
        WebView browser = webView(activity);
        WebViewClient client = shadowOf(browser).getWebViewClient();

        // With pref_AR saved as true, an .emz link is taken over and sent to DownloadActivity with
        // AR and Stereo query values added: AR=true from the preference, and Stereo=false since it
        // is unset.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_AR", true).commit();
        assertTrue(client.shouldOverrideUrlLoading(browser, "http://127.0.0.1/sims/demo.emz"));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1/sims/demo.emz?AR=true&Stereo=false", download.getDataString());

        // A link that already carries AR=false is passed on as it is, with no Stereo added.
        assertTrue(client.shouldOverrideUrlLoading(browser, "http://127.0.0.1/sims/demo.emz?AR=false"));
        assertEquals("http://127.0.0.1/sims/demo.emz?AR=false", shadowOf(activity).getNextStartedActivity().getDataString());

        // The store market link is taken over and opened with the same data.
        assertTrue(client.shouldOverrideUrlLoading(browser, BrowserActivity.EEVR_PLAYSTORE_MARKET_STRING));
        assertEquals(BrowserActivity.EEVR_PLAYSTORE_MARKET_STRING, shadowOf(activity).getNextStartedActivity().getDataString());

        // Other sites open in the device's browser, not in the view with the bridge.
        assertTrue(client.shouldOverrideUrlLoading(browser, "http://elsewhere.example/page.html"));
        assertEquals("http://elsewhere.example/page.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // No store app: the https page of the same app opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent https = new Intent(Intent.ACTION_VIEW, Uri.parse(BrowserActivity.EEVR_PLAYSTORE_HTTPS_STRING));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "org.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(https, browserApp);
        assertTrue(client.shouldOverrideUrlLoading(browser, BrowserActivity.EEVR_PLAYSTORE_MARKET_STRING));
        assertEquals("https://play.google.com/store/apps/details?id=com.lormerex.eonexperiencevr",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // START_URL is taken over, while another page on the same host is not and loads in the
        // view; neither of them starts an activity.
        assertTrue(client.shouldOverrideUrlLoading(browser, START_URL));
        assertFalse(client.shouldOverrideUrlLoading(browser, "http://127.0.0.1/page.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuTogglesArAndOpensSettings() {
        BrowserActivity activity = start(new Intent());
        // With no pref_AR saved, the icon starts in the off state.
        assertEquals(R.drawable.ic_action_ar_off, arIcon(activity));

        // One click on the AR item both saves pref_AR as true and swaps the icon.
        shadowOf(activity).clickMenuItem(R.id.action_AR);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_AR", false));
        assertEquals(R.drawable.ic_action_ar_on, arIcon(activity));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // The settings screen is built from the intent that was started and must show the saved
        // preference as checked.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        @SuppressWarnings("deprecation")
        CheckBoxPreference ar = (CheckBoxPreference) screen.findPreference("pref_AR");
        assertTrue(ar.isChecked());
        ar.setChecked(false);
        // After unchecking in settings, a returned result, even RESULT_CANCELED, must make the
        // activity read the preference again and show the off icon.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.ic_action_ar_off, arIcon(activity));
    }

    private static int arIcon(BrowserActivity activity) {
        // Idled first because the icon change may be posted rather than made at once;
        // getCreatedFromResId tells which drawable was set.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.action_AR).getIcon()).getCreatedFromResId();
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        BrowserActivity activity = start(new Intent());
        // The page sees the bridge under the name eonHost; its methods are called here by
        // reflection, as the page's script would call them.
        Object host = shadowOf(webView(activity)).getJavascriptInterface("eonHost");

        assertEquals("1.0", call(host, "getAppVersion"));
        assertEquals(Build.MODEL, call(host, "getDeviceModel"));
        // sendEONEvent must reach EONViewer, which the shadow records as event name=value.
        call(host, "sendEONEvent", "play", "on");
        assertEquals("event play=on", ShadowEONViewer.calls.get(ShadowEONViewer.calls.size() - 1));
        call(host, "showToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    private static Object call(Object target, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge argument is a String, so the signature is as many String parameters as
        // there are arguments.
        Arrays.fill(types, String.class);
        Method method = target.getClass().getMethod(name, types);
        // Needed when the bridge class itself is not public, even though the method is.
        method.setAccessible(true);
        return method.invoke(target, (Object[]) args);
    }

    @Test
    public void backGoesThroughTheWebHistory() {
        BrowserActivity activity = start(new Intent());
        WebView browser = webView(activity);

        // With history, back calls goBack once and the activity stays open; without history, back
        // finishes the activity.
        shadowOf(browser).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(browser).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsViewerEventsAndExitClosesTheViewer() {
        BrowserActivity activity = start(new Intent());
        // A viewer is created so the exit event below has one to finish.
        EONViewer viewer = Robolectric.buildActivity(EONViewer.class).setup().get();

        EONViewer.sendEventFromSim("score", "10");
        // Simulation events reach the page through a posted javascript: URL that calls onEONEvent
        // with the name and value quoted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: onEONEvent(\"score\", \"10\"); ", shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(viewer.isFinishing());

        // exit finishes the viewer at once, with no looper idle needed.
        EONViewer.sendEventFromSim("exit", "1");
        assertTrue(viewer.isFinishing());
    }
}
