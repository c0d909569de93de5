/*
 * A Robolectric runner that finds the app's launcher activity through the package manager, drives
 * it through create, start, resume and visible, and then prints its class, title, options menu
 * items and the last loaded URL and user agent of every WebView. The optional link property swaps
 * the launch intent for a VIEW intent with that URI, aimed at the same activity.
 */
package com.lormerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, the Android host here: the launcher activity, with the link in
 * the system property "link" when one is given, then prints what its screen holds. Not a test:
 * run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher activity; if there is none, this throws
        // IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            // A new intent replaces the launcher one, so the MAIN action and LAUNCHER category are
            // dropped whenever a link is given.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .create().start().resume().visible().get();

        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The menu is null when no options menu was created; the check inside the loop condition
        // then prints nothing.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
        printWebViews(activity.getWindow().getDecorView());
    }

    /**
     * A depth-first walk from the decor view; the WebView branch comes first, so children of a
     * WebView are never visited.
     */
    private static void printWebViews(View view) {
        if (view instanceof WebView) {
            System.out.println("WebView URL: " + shadowOf((WebView) view).getLastLoadedUrl()
                    + " (user agent: " + ((WebView) view).getSettings().getUserAgentString() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
