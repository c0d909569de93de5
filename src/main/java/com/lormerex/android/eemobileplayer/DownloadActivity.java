/*
 * Lets the user fetch and open a simulation file handed to this activity as an intent URI. The
 * URI's scheme decides the path: a file path is passed straight to EONViewer, while an http or
 * https URI is streamed on a worker thread into the app cache and then opened. The worker thread
 * sends progress and the final result back to the UI thread through a Handler, ending in
 * onDownloadCompleted or onDownloadFailed. Query parameters of the source URL become EONViewer
 * launch extras, and an HTTP response cache sized from free storage is installed on create and
 * flushed on stop.
 */
package com.lormerex.android.eemobileplayer;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormerex.android.eonviewer.EONViewer;
import com.eonsportsvr.canesvr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends Activity {
    /**
     * Zero means no download is pending; parseAndDownloadFile starts a new download only while
     * this is zero.
     */
    protected long                      m_downloadID = 0;
    private Thread						m_downloadThread = null;
	protected DownloadManager 			m_downloadManager;
	protected BroadcastReceiver 		onDownloadFinishReceiver;
	protected BroadcastReceiver 		onNotificationClickReceiver;
	protected boolean					m_broadcastReceiverRegistered;
	
	/**
	 * The cache may use at most 70% of the free space and at most 5% of the whole volume,
	 * whichever is smaller.
	 */
	private static final float			MAX_AVAILABLE_SPACE_PERCENTAGE = 0.7f;
	private static final float			MAX_TOTAL_SPACE_PERCENTAGE = 0.05f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.download_layout);
	    
    	// Initialize preferences to default values
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	    
	    // The cache is installed before parseAndDownloadFile so that the download connection it
	    // opens can use it.
	    setupResponseCache();
	    
	    parseAndDownloadFile();
	}

	@Override
	protected void onStop() {
	    // Flushing writes buffered cache state to the file system, so entries survive if the
	    // process is killed after stop.
	    flushResponseCache();
		super.onStop();
	}	

	
	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	protected void setupResponseCache() {
		File httpCacheDir = new File(getCacheDir(), "eonfiles");
		// The size is measured on the cache directory's volume, and a size of 0 is passed on when
		// StatFs fails.
		long httpCacheSize = calculateCacheSize(getCacheDir());
		
		try {
		    HttpResponseCache.install(httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
			httpResponseCacheNotAvailable.printStackTrace();
		}
	}
	
	/**
	 * Returns min(70% of available bytes, 5% of total bytes); for example 10 GB free on a 32 GB
	 * volume gives min(7 GB, 1.6 GB) = 1.6 GB.
	 */
	private long calculateCacheSize(File directory) {
		long cacheSize = 0; 
		
		try {
			StatFs directoryStat = new StatFs(directory.getAbsolutePath());
			int blockSize = directoryStat.getBlockSize();
			// Casting to long before multiplying keeps block count times block size from
			// overflowing int on large volumes.
			long availableSpace = (long) directoryStat.getAvailableBlocks() * blockSize;
			long totalSpace = (long) directoryStat.getBlockCount() * blockSize;
			
			cacheSize = (long) Math.min(availableSpace * MAX_AVAILABLE_SPACE_PERCENTAGE, totalSpace * MAX_TOTAL_SPACE_PERCENTAGE);
			Log.d("EON", String.format("Using cache size of %d, based on %d available bytes and %d total bytes", cacheSize, availableSpace, totalSpace));
		} catch (IllegalArgumentException illegalStatsCallException) {
			
		}
		
		// Stays 0 when StatFs throws IllegalArgumentException for the path.
		return cacheSize;
	}
	
	protected void flushResponseCache() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			cache.flush();
		}
	}

	/**
	 * The intent data picks one path: http or https starts a background download that keeps the
	 * activity open, and file opens the viewer and finishes at once. Any other scheme, or no data,
	 * leaves the activity showing its layout.
	 */
	protected void parseAndDownloadFile() {
	    Uri intentData = getIntent().getData();

	    if (intentData != null) {
	    	Log.d("EON", "getPath:" + intentData.getPath());
	    	Log.d("EON", "getScheme:" + intentData.getScheme());
	    	Log.d("EON", "getLastPathSegment:" + intentData.getLastPathSegment());
	    	Log.d("EON", "queryString:"+ intentData.getQuery());

	    	if (intentData.getScheme().equals("http") || intentData.getScheme().equals("https")) {
	    		if (m_downloadID == 0) {
	    			setupProgressDialog(intentData);
	    		}
	    	} else if (intentData.getScheme().equals("file")) {
	    		launchNativeActivity(intentData.getPath());
	    		finish();
	    	}
	    }
	}
	
	protected void launchNativeActivity(String simFile) {
		launchNativeActivity(simFile,"");
	}

	/**
	 * Turns the source URL's query into viewer extras; when srcURL is empty only the file extra is
	 * set. Boolean.parseBoolean is true only for "true" in any letter case, so a missing or odd
	 * value reads as false.
	 */
	protected void launchNativeActivity(String simFile, String srcURL) {
        Intent nativeIntent = new Intent(this, EONViewer.class);
        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        
        if (!"".equals(simFile)) {
        	nativeIntent.putExtra("com.lormerex.android.eonviewer.SIMULATION_FILE", simFile);
        }
        
        if (!srcURL.isEmpty()) {
        	String  parsedDisableOption;
        	boolean injectionEnabled;
        	
        	Uri eonURI = Uri.parse(srcURL);
        	
        	parsedDisableOption = eonURI.getQueryParameter("DisableInjection");
        	// Injection is on unless DisableInjection=true; for example "?AR=true" keeps injection
        	// enabled.
        	if (Boolean.parseBoolean(parsedDisableOption)) {
        		injectionEnabled = false;
        	} else {
        		injectionEnabled = true;
        	}
        	nativeIntent.putExtra("com.lormerex.android.eonviewer.INJECTION_ENABLED",      injectionEnabled);
        	
        	String	arEnabledParsed = eonURI.getQueryParameter("AR");
        	boolean arEnabled = Boolean.parseBoolean(arEnabledParsed);
        	nativeIntent.putExtra("com.lormerex.android.eonviewer.AR_ENABLED", arEnabled);

        	String	stereoEnabledParsed = eonURI.getQueryParameter("Stereo");
        	boolean stereoEnabled = Boolean.parseBoolean(stereoEnabledParsed);
        	nativeIntent.putExtra("com.lormerex.android.eonviewer.STEREO_ENABLED", stereoEnabled);

        	// Orbit defaults to true unless the parameter is given
        	boolean orbitEnabled = true;
        	String orbitEnabledParsed = eonURI.getQueryParameter("Orbit");
        	if (orbitEnabledParsed != null) {
        		orbitEnabled = Boolean.parseBoolean(orbitEnabledParsed);
        	}
        
		nativeIntent.putExtra("com.lormerex.android.eonviewer.ORBIT_ENABLED", orbitEnabled);
        	
        boolean vrOrbitEnabled = false;
		String vrOrbitEnabledParsed = eonURI.getQueryParameter("VROrbit");
        if (vrOrbitEnabledParsed != null) {
        	vrOrbitEnabled = Boolean.parseBoolean(vrOrbitEnabledParsed);
        }
        
        nativeIntent.putExtra("com.lormerex.android.eonviewer.VRORBIT_ENABLED", vrOrbitEnabled);
        	
        	// An explicit RotationLock wins, and a non-numeric one leaves 0. Without it, AR,
        	// Stereo or VROrbit set the lock to 1; for example "?Stereo=true" gives 1, while
        	// "?Stereo=true&RotationLock=abc" gives 0.
        	int  deviceLockOption = 0;
        	String deviceLockParamString = eonURI.getQueryParameter("RotationLock");            	
            if (deviceLockParamString != null) {
            	// Check if explicitly specified
            	try {
            		deviceLockOption = Integer.parseInt(deviceLockParamString);
            	} catch (NumberFormatException parseError) {
            		// Silently fail
            	}
            } else if (arEnabled || stereoEnabled || vrOrbitEnabled) {
            	// In case AR / Stereo are requested but no parameter were supplied,
            	// assume this is a lock rotation request.
            	deviceLockOption = 1;
            }
            nativeIntent.putExtra("com.lormerex.android.eonviewer.ORIENTATION_LOCKMODE", deviceLockOption);
            
            // The injection extra holds only the file name; the viewer gets it only when the
            // template exists under the app's files directory.
            String fullpath = getApplicationInfo().dataDir + "/files/InjectionTemplate.emz";
            File template = new File(fullpath);  
        	if (template.exists()) {
        		nativeIntent.putExtra("com.lormerex.android.eonviewer.INJECTION_FILE", "InjectionTemplate.emz");
        	}
		}
        
        startActivity(nativeIntent);
	}
	
	protected void downloadFile(Uri uri) {
	}	
	
	/**
	 * Path used by DownloadManager broadcasts: the downloaded file is opened, the pending ID is
	 * cleared, and the receivers are dropped before the activity finishes.
	 */
	protected void onDownloadCompleted(long downloadID) {
		if (isValidDownload(downloadID)) {
        	String localFilename = m_downloadManager.getUriForDownloadedFile(downloadID).getPath();
        	launchNativeActivity(localFilename);
        	
    		m_downloadID = 0;
    		unregisterBroadcastReceivers();
    		finish();
		}
	}
	
	/**
	 * Path used by the worker thread, posted to the UI thread; the source URL is passed on so its
	 * query parameters reach the viewer.
	 */
	protected void onDownloadCompleted(String savedFilePath, String srcURL) {
    	launchNativeActivity(savedFilePath, srcURL);
		finish();
	}

	/**
	 * Hides the progress bar and appends the reason to the localized failure text; each view is
	 * null-checked, so a layout without them only skips that step.
	 */
	protected void onDownloadFailed(String reason) {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarDownload);
		
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
		
		TextView textView = (TextView) findViewById(R.id.progressText);
		if (textView != null) {
			String message = getString(R.string.download_failed_message);
			textView.setText(message + reason);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	private boolean isValidDownload(long downloadId) {
		return true;
	}

	protected void registerBroadcastReceivers() {
		// The flag keeps repeated calls from registering a second pair of receivers.
		if (!m_broadcastReceiverRegistered) {
			onDownloadFinishReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
					//Fetching the download id received with the broadcast
					long downloadID = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
					onDownloadCompleted(downloadID);
		        }
			};
			
			// Register onDownloadFinish Receiver
			registerReceiver(onDownloadFinishReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	
			onNotificationClickReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		        }
			};
			
			// Register onNotificationClick Receiver
			registerReceiver(onNotificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
			
			m_broadcastReceiverRegistered = true;
		}
	}
	
	protected void unregisterBroadcastReceivers() {
		// If the first unregister throws, the second is skipped and the flag keeps its value.
		try {
			unregisterReceiver(onDownloadFinishReceiver);
			unregisterReceiver(onNotificationClickReceiver);
 			m_broadcastReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			// Thrown when a receiver was already unregistered; ignored.
		}
	}
	
	protected void setupProgressDialog(Uri intentData) {
		// The worker is built here on the UI thread, so its Handler field binds to the main looper
		// and its posted runnables run on the UI thread.
		m_downloadThread = new Thread(new DownloadThread((ProgressBar) findViewById(R.id.progressBarDownload), intentData));
		// Set uncaught exception handler so that we can exit if/when this thread throws exception 
		m_downloadThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.d("EON", thread + " throws exception: " + e);
				// IOException is handled inside run(), so this handler only sees unchecked
				// throwables; it logs them and closes the activity.
				DownloadActivity.this.finish();
			}
		});
		m_downloadThread.start();
	}
	
	
	/**
	 * Streams the URI into the app cache, posting progress updates and then either completion or
	 * failure to the UI thread.
	 */
	private class DownloadThread implements Runnable {
		
		/**
		 * Shared between the worker and posted runnables; each runnable reads the value current
		 * when it runs, not when it was posted.
		 */
		private int progressStatus = 0;
		private Handler handler = new Handler();
		
		private String currentDownloadedFile = new String();
		private ProgressBar progressBar;
		private Uri uri;
		
		DownloadThread(ProgressBar progressBar, Uri uri) {
			this.progressBar = progressBar;
			this.uri = uri;
		}

		@Override
		public void run() {
			
			try {
				URL url = new URL(uri.toString());
				
				// The connection is only opened here; getResponseCode below is what sends the
				// request.
				HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
				
				// Disable cache for embt2 due to compatibility issues
				boolean useCache = true;
				if (Build.MODEL.equals("embt2")) {
					Log.d("EON", "Download cache disabled for this device, due to compatibility issues");
					useCache = false;
				}
	            httpConn.setUseCaches(useCache);
				
				int responseCode = httpConn.getResponseCode();
				
				// always check HTTP response code first
				if (responseCode == HttpURLConnection.HTTP_OK) {
				    String fileName = "downloadedFile.emz";
				    String disposition = httpConn.getHeaderField("Content-Disposition");
				    String contentType = httpConn.getContentType();
				    int contentLength = httpConn.getContentLength();
				
				    // Every download is written to the same fixed name in the cache directory, and
				    // opening it with append false overwrites any earlier file.
				    String saveFilePath = getCacheDir() + File.separator + fileName;
				
				    Log.d("EON", "Content-Type = " + contentType);
				    Log.d("EON", "Content-Disposition = " + disposition);
				    Log.d("EON", "Content-Length = " + contentLength);
				    Log.d("EON", "Destination file path = " + saveFilePath);
				
				    // opens input stream from the EON URL
				    InputStream inputStream = httpConn.getInputStream();
				
				    // opens an output stream to save into file
				    FileOutputStream outputStream = new FileOutputStream(saveFilePath, false);
				    int totalBytes = 0;
				    int bytesRead = 0;
				    byte[] buffer = new byte[BUFFER_SIZE];
				
				    try {
				        while ((bytesRead = inputStream.read(buffer)) != -1) {
				            outputStream.write(buffer, 0, bytesRead);
				            totalBytes += bytesRead;
				            // Update progress bar; a length of -1 (not sent) shows an indeterminate bar
				            progressStatus = (int) ((totalBytes * 100l) / contentLength);
				            handler.post(new Runnable() {
				                public void run() {
				                    // A negative content length means the server sent none, and
				                    // the bar is then shown as indeterminate.
				                    progressBar.setIndeterminate(contentLength < 0);
				                    progressBar.setProgress(progressStatus);
				                }
				            });
				        }
				
				        currentDownloadedFile = fileName;
				    } finally {
				        // Closing in finally releases the file and connection even when a read or
				        // write throws; that IOException then reaches the outer catch.
				        outputStream.close();
				        inputStream.close();
				        httpConn.disconnect();
				    }
				
				    // Completion is posted only after the streams are closed, so the viewer opens
				    // a fully written file.
				    handler.post(new InvokeDownloadComplete(saveFilePath, uri.toString()));
				} else {
					httpConn.disconnect();
					// A non-200 status is reported as "HTTP error" with its code, and the activity
					// stays open showing the message.
					handler.post(new Runnable() {
					    public void run() {
					        String errorMessage = "HTTP error " + Integer.toString(responseCode);
					        onDownloadFailed(errorMessage);
					    }
					});
				}
			} catch (final IOException e) {
				e.printStackTrace();
				// The exception text goes to the UI thread because onDownloadFailed updates views.
				handler.post(new Runnable() {
				    public void run() {
				        onDownloadFailed( e.toString() + " ---- " + e.getLocalizedMessage() + " ------ " + e.getMessage());
				    }
				});
			}
						
		}
	}
	
    /**
     * Carries the saved path and source URL into a Runnable so completion runs on the Handler's UI
     * thread.
     */
    private class InvokeDownloadComplete implements Runnable {
    	
    	  public InvokeDownloadComplete(String fp, String src) {
    		    savedFilePath = fp;
    		    srcURL = src;   		    
    	  }
    	
    	  public void run() {
    	    onDownloadCompleted(savedFilePath, srcURL);
    	  }

    	  private String savedFilePath;
    	  private String srcURL;
    }	
    
	/**
	 * Size of the read buffer for each chunk copied from the network stream to the file.
	 */
	private static final int	BUFFER_SIZE = 16096;

}
