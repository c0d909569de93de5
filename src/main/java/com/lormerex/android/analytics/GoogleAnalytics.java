package com.lormerex.android.analytics;

/**
 * Accessor for Google Analytics.
 * 
 */
public abstract class GoogleAnalytics {

    /**
     * Sends a screen view named screenName to the property with the given tracking id.
     */
    public abstract void sendEvent(String trackingID, String screenName);
};
