/*
 * Checks that GoogleAnalyticsImpl sends screen views by reading the Robolectric log under the
 * Analytics tag. sent matches by prefix, so text after the expected hit, such as further
 * parameters, does not stop a match.
 */
package com.lormerex.android.analytics;

import com.lormerex.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsImplTest {

    private static boolean sent(String hit) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith(hit)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendsScreenViewsThroughOneTracker() throws Exception {
        GoogleAnalytics analytics = new GoogleAnalyticsImpl(RuntimeEnvironment.getApplication());

        analytics.sendEvent("UA-1000-1", "Home");
        // Waits instead of checking once, because the log entry may appear only after sendEvent
        // has returned.
        TestSupport.idleUntil(() -> sent("hit for UA-1000-1: screen 'Home' {hitType=screenview}"));

        // The tracker made by the first event serves the later ones.
        analytics.sendEvent("UA-2000-2", "Detail");
        // The expected hit names the first id together with the new screen name.
        TestSupport.idleUntil(() -> sent("hit for UA-1000-1: screen 'Detail'"));
    }
}
