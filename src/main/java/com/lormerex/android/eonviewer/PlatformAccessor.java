package com.lormerex.android.eonviewer;

import com.lormerex.android.net.HttpConnection;

/**
 * Platform services that the native side asks for.
 * 
 */
public abstract class PlatformAccessor {

    /**
     * Creates a download of url for the native side.
     */
    public abstract HttpConnection createHttpConnection(String url);
};
