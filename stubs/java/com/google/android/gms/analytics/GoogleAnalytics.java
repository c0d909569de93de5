// Stand-in for Google Play services' analytics (not served by the package registries here), with
// only the members that GoogleAnalyticsImpl calls. It sends nothing anywhere: a tracker logs each
// hit that it sends.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
