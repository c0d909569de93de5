// Stand-in for Google Play services' analytics (not served by the package registries here): a
// tracker for one tracking id, which logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String LOGTAG = "Analytics";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(LOGTAG, "hit for " + mTrackingId + ": screen '" + mScreenName + "' " + hit);
    }
}
