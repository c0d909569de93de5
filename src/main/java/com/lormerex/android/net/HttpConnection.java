package com.lormerex.android.net;

/**
 * An HTTP download for the native side.
 * 
 */
public abstract class HttpConnection {

    /**
     * Fetches the URL and saves the body in the downloads folder. Returns the saved file's path,
     * or null when the download failed.
     */
    public abstract String download();
};
