/*
 * Hands out HTTP connections that save their downloads under a per-session folder in the app
 * cache. The folder is emptied when the accessor is built and again whenever
 * deleteSessionDownloads is called.
 */
package com.lormerex.android.eonviewer;

import android.app.Activity;

import com.lormerex.android.net.HttpConnection;
import com.lormerex.android.net.HttpConnectionImpl;

import java.io.File;

public class PlatformAccessorImpl extends PlatformAccessor {

	private final static String LOGTAG = "EON.Java";

	private String mSessionDownloadsDir;

	PlatformAccessorImpl(Activity activity)
	{
		// The path is computed once here, so the constructor and each later call share the same
		// folder.
		mSessionDownloadsDir = activity.getCacheDir().getAbsolutePath() + "/session_downloads";
		
		DeleteRecursive(new File(mSessionDownloadsDir));
	}

    @Override
    public HttpConnection createHttpConnection(String url) {
        return new HttpConnectionImpl(url, mSessionDownloadsDir);
    }

    public void deleteSessionDownloads() {
    	DeleteRecursive(new File(mSessionDownloadsDir));
    }
    
	/**
	 * Deletes depth first, since a directory can only be removed once it is empty; a path that
	 * does not exist just makes delete return false, which is ignored.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	        for (File child : fileOrDirectory.listFiles()) {
	            DeleteRecursive(child);
	        }
	    }
	    fileOrDirectory.delete();
	}
}
