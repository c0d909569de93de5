/*
 * Downloads one URL into a folder with HttpURLConnection. The response code is checked before any
 * file is created, the body is streamed into a file named from the URL path, and the connection is
 * disconnected on every path out. Each failure is logged under the shared tag and returns null.
 */
package com.lormerex.android.net;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionImpl extends HttpConnection {

	private final static String LOGTAG = "EON.Java";

	private String mUrl;
	private String mDownloadsDir;

	public HttpConnectionImpl(String url, String downloadsDir) {
		mUrl = url;
		mDownloadsDir = downloadsDir;
	}

	/**
	 * The file is named after the last segment of the URL's path. Any status other than 200, or
	 * an I/O error, is a failure.
	 */
	@Override
	public String download() {
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(mUrl);
			httpConn = (HttpURLConnection) url.openConnection();

			int responseCode = httpConn.getResponseCode();
			// Checked before the folder and file are touched, so a 404 leaves nothing on disk.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.d(LOGTAG, "HttpConnectionImpl: HTTP error " + responseCode + " for " + mUrl);
				return null;
			}

			File dir = new File(mDownloadsDir);
			// If the folder cannot be made, opening the output stream below throws and the catch
			// returns null.
			dir.mkdirs();
			String fileName = new File(url.getPath()).getName();
			// Example: a path of /sims/demo.emz gives demo.emz; a path of / or an empty path gives
			// an empty name and so the file download.
			File target = new File(dir, fileName.isEmpty() ? "download" : fileName);

			InputStream in = httpConn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[16096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				// The finally clause means the streams are closed even when a read or write
				// throws.
				out.close();
				in.close();
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			Log.d(LOGTAG, "HttpConnectionImpl: failed to download " + mUrl + ": " + e);
			return null;
		} finally {
			// httpConn is still null only when parsing the URL or opening the connection threw.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}
}
