/*
 * Replaces SIPClient's native entry points: Initialize stores the real client being set up in the
 * static client field and returns 0, and each report method appends its text to reports in call
 * order. Both statics outlive a test, so SIPClientTest clears reports and reads client again in
 * setUp.
 */
package com.lormerex.android.voip;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Records what SIPClient reports to its native side, and the client that PortImpl made. */
@Implements(SIPClient.class)
public class ShadowSIPClient {

    public static final List<String> reports = new ArrayList<>();
    public static SIPClient client;

    @RealObject
    private SIPClient mRealClient;

    @Implementation
    protected int Initialize() {
        client = mRealClient;
        return 0;
    }

    @Implementation
    protected void OnlineSuccess() {
        reports.add("online");
    }

    @Implementation
    protected void OnlineFailure(int reason) {
        reports.add("online failure " + reason);
    }

    @Implementation
    protected void InviteIncoming(String caller) {
        reports.add("incoming " + caller);
    }
}
