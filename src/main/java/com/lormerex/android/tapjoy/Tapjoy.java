package com.lormerex.android.tapjoy;

/**
 * Accessor for Tapjoy.
 * 
 */
public abstract class Tapjoy {

    /**
     * Connect to Tapjoy.
     */
    public abstract void connect(String sdkKey);
    /**
     * TapjoyImpl returns 0 before connect reports, 1 once connected, or 2 on failure.
     */
    public abstract int getStatus();
};
