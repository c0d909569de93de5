/*
 * Hosts a native engine in a full-screen activity and drives an optional Vuforia camera-tracking
 * pipeline through a chain of integer statuses. onCreate reads EONViewer.properties from the
 * assets, forwards every entry to native runtime settings, hands sensors, location, camera and
 * audio objects to their native accessors, and starts the chain. updateApplicationStatus then
 * steps through SDK init, tracker setup, data loading and camera start, and the two background
 * tasks re-enter it from onPostExecute. setWantedState moves the chain forward or tears the
 * tracker down, onPause, onResume and cameraChanged stop and restart the camera, and mShutdownLock
 * keeps native init, load and teardown from overlapping. Static members let other code reach the
 * activity, open a text input dialog and forward events to an external Handler, and the assets
 * needed on disk are copied out once per package update.
 */
package com.lormerex.android.eonviewer;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormerex.android.camera.CameraManagerImpl;
import com.lormerex.android.location.LocationProviderImpl;
import com.lormerex.android.media.IVoiceRecorderImpl;
import com.lormerex.android.sensors.GameRotationSensor;
import com.lormerex.android.sensors.RotationSensor;
import com.qualcomm.vuforia.Vuforia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The status values are compared as a range in setWantedState, so APPSTATUS_INIT_TRACKER_PENDING
 * (3) through APPSTATUS_CAMERA_RUNNING (9) must stay contiguous.
 */
public class EONViewer extends NativeActivity {


	// Uninitialized Vuforia state
	private static final int APPSTATUS_UNINITED = -1;

	// Initializing Vuforia ARWrapper
	private static final int APPSTATUS_INIT_QCAR = 1;

	// Initializing Tracker:
	private static final int APPSTATUS_INIT_TRACKER = 4;

	// Initializing Tracker
	private static final int APPSTATUS_INIT_TRACKER_PENDING = 3;
	// Initialization incomplete:
	private static final int APPSTATUS_INIT_APP_AR = 5;
	// Load tracker data pending
	private static final int APPSTATUS_LOAD_TRACKER = 6;
	// Initialized
	private static final int APPSTATUS_INITED = 7;
	// Paused
	private static final int APPSTATUS_CAMERA_STOPPED = 8;
	// Started
	private static final int APPSTATUS_CAMERA_RUNNING = 9;
	// Close Tracker
	private static final int APPSTATUS_CLOSE_TRACKER = 10;

	// Initializing application
	private static final int APPSTATUS_INIT_APP = 0;

	private static final String NATIVE_LIB_QCAR = "Vuforia";

	/** Static initializer block to load native libraries on start-up. */
	static {
		// loadLibrary logs a failure and returns false, and the results are ignored here. A
		// missing library therefore shows only in the log, and later as an UnsatisfiedLinkError
		// when one of its native methods is called.
		loadLibrary("v8.so.3.27.2");
		loadLibrary("pocketsphinx_jni");
		loadLibrary(NATIVE_LIB_QCAR);
		loadLibrary("ARWrapper");
		loadLibrary("EONViewer");
	}

	/**
	 * Set in onCreate and cleared in finish. sendEventFromSim reads it to close the activity, so
	 * an exit event that arrives after finish finds null and does nothing.
	 */
	public static EONViewer m_EONViewer = null;

	/**
	 * Receives the EXTERNALEVENT_OUT messages built by sendEventFromSim; while it is null, those
	 * events are dropped.
	 */
	static private Handler externalEventHandler;
	public static final int EXTERNALEVENT_OUT = 550;

	private static final int INVALID_SCREEN_ROTATION = -1;


	private static final String LOGTAG = "EON.Java";

	/**
	 * Both start at -1, which neither getRotation nor the configuration orientation returns, so
	 * the first updateRenderView call always pushes the rotation to native code.
	 */
	private int mLastScreenRotation = INVALID_SCREEN_ROTATION;
	private int mLastOrientation = -1;

	/**
	 * Starts at -1 so that the first updateApplicationStatus(APPSTATUS_INIT_APP) call from
	 * onCreate gets past the no-change check.
	 */
	private int mAppStatus = APPSTATUS_UNINITED;

	private InitVuforiaTask mInitVuforiaTask;
	private LoadTrackerTask mLoadTrackerTask;

	/**
	 * Loaded in onCreate. ResourceFileExtractor.execute reads it later for the PocketSphinxEnabled
	 * switch.
	 */
	public Properties mProperties;

	/**
	 * Both are set in onCreate from the properties; a missing file or entry leaves Vuforia
	 * disabled with an empty key.
	 */
	private static boolean sVuforiaEnabled ;
	private static String sVuforiaLicenseKey;

	// Orientation lock modes, passed through the intent extra
	// "com.lormerex.android.eonviewer.ORIENTATION_LOCKMODE"
	public static final int ORIENTATION_LOCKMODE_OFF = 0;
	public static final int ORIENTATION_LOCKMODE_LANDSCAPE = 1;
	public static final int ORIENTATION_LOCKMODE_PORTRAIT = 2;


	private static PlatformAccessorImpl platformAccessor;
	/** Load JNI native library **/
	public static boolean loadLibrary(String nLibName) {
		// System.loadLibrary maps the bare name to lib<name>.so. Link errors and security refusals
		// are both caught, so callers get false instead of an exception.
		try {
			System.loadLibrary(nLibName);
			Log.i(LOGTAG, "Native library lib" + nLibName + ".so loaded");
			return true;
		} catch (UnsatisfiedLinkError ulee) {
			Log.e(LOGTAG, "The library lib" + nLibName
					+ ".so could not be loaded");
		} catch (SecurityException se) {
			Log.e(LOGTAG, "The library lib" + nLibName
					+ ".so was not allowed to be loaded");
		}
		return false;
	}

	@Override
	public void finish() {
		// Clearing the static reference first keeps sendEventFromSim from calling finish on this
		// instance again.
		m_EONViewer = null;
		super.finish();
	}

	public static void setExternalEventHandler(Handler externalEventHandler) {
		EONViewer.externalEventHandler = externalEventHandler;
	}


	public void onSurfaceChanged(int width, int height) {
		Log.i(LOGTAG, "SurfaceChanged w=" + width + ", height=" + height);
		Vuforia.onSurfaceChanged(width, height);
	}

	private int mVuforiaFlags = 0;
	/**
	 * True when the model name, in lower case, starts with droid; onResume then forces an
	 * orientation flip.
	 */
	boolean mIsDroidDevice = false;

	
	/** Invoked during init of the ARWrapper controller-class */
	private native void cacheJNIVars();

	/** Invoked before deinit of the ARWrapper controller-class */
	private native void deinitApplicationNative();

	/** Invoked when the Qcar is initialized */
	public native void onQCARInitializedNative();

	public native void deinitTracker();

	/**
	 * A positive result counts as success in LoadTrackerTask.
	 */
	public native int loadTrackerData();

	public native void destroyTrackerData();



	/**
	 * Receives the dialog result: the typed text on OK, or on Cancel the text that was passed to
	 * showInputDialog.
	 */
	public native void handleStringInput(String input);

	/**
	 * updateApplicationStatus moves past APPSTATUS_INIT_TRACKER only when this returns a positive
	 * value.
	 */
	public native int initTracker();


	private native void startCamera();

	private native void stopCamera();

	private native void setProjectionMatrix();

	private native void setScreenRotation(boolean isPortrait, int screenRotation);

	public static native void setRuntimeSettings(String settingName, int value);

	public static native void setRuntimeSettings(String settingName,
			boolean value);

	public static native void setRuntimeSettings(String settingName,
			String value);
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only the stored intent is replaced; the orientation lock mode is read once in onCreate,
		// so a new intent does not change it.
		setIntent(intent);
	}

	public static native void sendEventToSim(String eventName, String argument);

	/**
	 * Maps a negative Vuforia.init result to a message for the user; any code not listed, such as
	 * -1, gets the generic text. Example: -3 returns the camera message.
	 */
	private String getInitializationErrorString(int code) {
		if (code == -2)
			return INIT_ERROR_DEVICE_NOT_SUPPORTED;
		if (code == -3)
			return INIT_ERROR_NO_CAMERA_ACCESS;
		if (code == -4)
			return INIT_LICENSE_ERROR_MISSING_KEY;
		if (code == -5)
			return INIT_LICENSE_ERROR_INVALID_KEY;
		if (code == -7)
			return INIT_LICENSE_ERROR_NO_NETWORK_TRANSIENT;
		if (code == -6)
			return INIT_LICENSE_ERROR_NO_NETWORK_PERMANENT;
		if (code == -8)
			return INIT_LICENSE_ERROR_CANCELED_KEY;
		else {
			return INIT_LICENSE_ERROR_UNKNOWN_ERROR;
		}
	}

	private static final String INIT_ERROR_DEVICE_NOT_SUPPORTED = "Failed to initialize Vuforia. This device is not supported.";
	private static final String INIT_ERROR_NO_CAMERA_ACCESS = "Failed to initialize Vuforia. Camera not accessible";
	private static final String INIT_LICENSE_ERROR_MISSING_KEY = "Vuforia App key is missing. Please get a valid key, by logging into your account at developer.vuforia.com and creating a new project.";
	private static final String INIT_LICENSE_ERROR_INVALID_KEY = "Invalid Key used. Please make sure you are using a valid Vuforia App Key.";
	private static final String INIT_LICENSE_ERROR_NO_NETWORK_TRANSIENT = "Unable to contact server. Please try again later.";
	private static final String INIT_LICENSE_ERROR_NO_NETWORK_PERMANENT = "No network available. Please make sure you are connected to the Internet.";
	private static final String INIT_LICENSE_ERROR_CANCELED_KEY = "This app license key has been canceled and may no longer be used. Please get a new license key.";
	private static final String INIT_LICENSE_ERROR_MISMATCH_KEY = "Vuforia App key is not valid for this product. Please get a valid key, by logging into your account at developer.vuforia.com and choosing the right product type during project creation.";
	private static final String INIT_LICENSE_ERROR_UNKNOWN_ERROR = "Failed to initialize Vuforia.";

	private RotationSensor mRotationSensor;
	private GameRotationSensor mGameRotationSensor;

	private LocationProviderImpl mLocationProvider;

	private IVoiceRecorderImpl mIVoiceRecorderImpl;

	private VoIPWrapper mVoIP;

	/**
	 * mWantedState starts at APPSTATE_INITIALIZED, so the tracker chain waits at
	 * APPSTATUS_INIT_TRACKER_PENDING until APPSTATE_RUNNING is requested.
	 */
	private static final int APPSTATE_INITIALIZED = 0;
	private static final int APPSTATE_RUNNING     = 1;
	private static final int APPSTATE_SHUTDOWN    = 3;

	/**
	 * Held around every block of native Vuforia init, tracker load and teardown. onDestroy and
	 * APPSTATUS_CLOSE_TRACKER therefore wait for a running background task to leave native code.
	 */
	private Object mShutdownLock = new Object();
	private int mWantedState = APPSTATE_INITIALIZED;

	/**
	 * Immersive sticky mode lets a swipe show the bars for a moment. Called from setupAutoHideUI,
	 * from the delayed hide runnable, and from onResume when mAutoHideUI is set.
	 */
	private void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Set to true in onCreate for one device model only, and it must be set before setupAutoHideUI
	 * runs to take effect.
	 */
	private boolean mAutoHideUI = false;

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable;

	/**
	 * Does nothing unless mAutoHideUI is already true. Otherwise it hides the bars at once and
	 * installs a listener that, each time the navigation bar appears, posts mHideRunnable to hide
	 * the bars again after 10000 ms.
	 */
	private void setupAutoHideUI() {
		if (mAutoHideUI) {
			mHideRunnable = new Runnable() {
				@Override
				public void run() {
					// Checked again when the runnable runs, so a delayed hide does nothing if
					// auto-hide was switched off in the meantime.
					if (mAutoHideUI) hideSystemUI();
				}
			};

			final View decorView = getWindow().getDecorView();

			// Hide the system bars again 10 seconds after the navigation bar shows up
			decorView
			.setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// A cleared HIDE_NAVIGATION bit means the navigation bar is visible.
							if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
								mHideHandler.postDelayed(mHideRunnable, 10 * 1000);
							}
						}
					});

			hideSystemUI();
		}
	}
	/**
	 * Order matters. The properties must be read before updateApplicationStatus, because the
	 * APPSTATUS_INIT_APP step checks sVuforiaEnabled to choose the next status. m_EONViewer is set
	 * first so that sendEventFromSim can reach this instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		Log.d(LOGTAG, "onCreate");

		m_EONViewer = this;

		// caching responses saves bandwidth and can make your app respond faster
		setupResponseCache();

		// A missing or unreadable file gives an empty Properties, so each getProperty below falls
		// back to its default.
		mProperties = new AssetsPropertyReader(this).getProperties("EONViewer.properties");

		sVuforiaLicenseKey = mProperties.getProperty("VuforiaKey","");
		sVuforiaEnabled = Boolean.parseBoolean(mProperties.getProperty("VuforiaEnabled","false"));

		// Sends every entry, VuforiaKey included, to native code as a boolean, int or string
		// setting.
		loadEONRuntimeSettings(mProperties);

		mRotationSensor = new RotationSensor(this);
		mGameRotationSensor = new GameRotationSensor(this);
		mVoIP = new VoIPWrapper(this);
		mIVoiceRecorderImpl = new IVoiceRecorderImpl(getApplicationContext());
		
		mVuforiaFlags = Vuforia.GL_20;
		// Runs the chain synchronously up to its first wait. With Vuforia enabled it starts
		// InitVuforiaTask; otherwise it stops at APPSTATUS_INIT_TRACKER_PENDING.
		updateApplicationStatus(APPSTATUS_INIT_APP);

		mIsDroidDevice = Build.MODEL.toLowerCase().startsWith("droid");
		
		cacheJNIVars();
		platformAccessor = new PlatformAccessorImpl(this);
		NativeAccessor.initialize(platformAccessor);
		
		mLocationProvider = new LocationProviderImpl(this);
		com.lormerex.android.location.NativeAccessor.onCreate(mLocationProvider);
		CameraManagerImpl camera = new CameraManagerImpl(this);
		com.lormerex.android.camera.NativeAccessor.onCreate(camera);
		IVoiceRecorderImpl audioInput = new IVoiceRecorderImpl(this);
		com.lormerex.android.media.NativeAccessor.onCreate(audioInput);

		GoogleAnalyticsWrapper.onCreate(this);

		// Tapjoy
		TapjoyWrapper.onCreate(this);

		// Do application-specific initialization
		int lockMode = this.getIntent().getIntExtra("com.lormerex.android.eonviewer.ORIENTATION_LOCKMODE",
				ORIENTATION_LOCKMODE_OFF);
		// Any nonzero mode other than ORIENTATION_LOCKMODE_PORTRAIT locks landscape. For example,
		// 1 and 7 both give landscape, 2 gives portrait and 0 leaves the orientation free.
		if (lockMode != ORIENTATION_LOCKMODE_OFF)
			setRequestedOrientation(lockMode == ORIENTATION_LOCKMODE_PORTRAIT ? 
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Log.d(LOGTAG, "Device model: " + Build.MODEL);

		if (Build.MODEL.equals("embt2")) {
			Log.d(LOGTAG, "On moverio, enabling auto UI hide.");
			mAutoHideUI = true;
		}

		setupAutoHideUI();

		// Kept in a static so that the static showInputDialog can reach it; each new activity
		// instance replaces it.
		keyboardManager = new KeyboardManager(this);

		// Hide the system bars
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				);

		// Copies the assets to the files directory only if the package was updated after the last
		// successful extraction.
		extractResources();
	}


	// Flush the cached responses when the activity stops

	@Override
	protected void onStop() {
		super.onStop();
		// Writes the cache's buffered operations to the filesystem before the activity may be
		// killed.
		flushResponseCache();
	}

	/**
	 * Ignored unless Vuforia is enabled. The status changes are posted with runOnUiThread, so they
	 * run on the main thread after this method returns. Case 1 resumes a chain that is waiting at
	 * pending. Case 2 tears down any status from pending through camera running.
	 */
	public synchronized void setWantedState(int state) {
		Log.d(LOGTAG, "setWantedState " + state);		

		if (sVuforiaEnabled == true) {
			mWantedState = state;

			if ( mAppStatus == APPSTATUS_INIT_TRACKER_PENDING && mWantedState == APPSTATE_RUNNING ) {
				Log.d(LOGTAG, "setWantedState " + state + ", case 1");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateApplicationStatus(APPSTATUS_INIT_TRACKER);
					}
				});
			}		

			if ( mAppStatus >= APPSTATUS_INIT_TRACKER_PENDING && mAppStatus <= APPSTATUS_CAMERA_RUNNING && 
					mWantedState == APPSTATE_INITIALIZED ) {
				Log.d(LOGTAG, "setWantedState " + state + ", case 2");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateApplicationStatus(APPSTATUS_CLOSE_TRACKER);
					}
				});
			}
		}

	}

	/**
	 * Acts only while the camera runs. Setting mAppStatus to APPSTATUS_INITED directly, without
	 * going through the switch, lets the later updateApplicationStatus(APPSTATUS_CAMERA_RUNNING)
	 * get past the no-change check. The camera is then stopped and started again with a new
	 * projection matrix.
	 */
	public synchronized void cameraChanged() {
		Log.d(LOGTAG, "cameraChanged");		

		if ( mAppStatus == APPSTATUS_CAMERA_RUNNING ) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(LOGTAG, "cameraChanged start to change");
					mAppStatus = APPSTATUS_INITED;
					stopCamera();
					updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);
					Log.d(LOGTAG, "cameraChanged done");
				}
			});
		}
	}

	private static KeyboardManager keyboardManager;

	/**
	 * Can be called from any thread, because KeyboardManager passes the request to the main
	 * thread. The call is ignored until onCreate has built the manager.
	 */
	public static void showInputDialog(String currentText) {
		if (keyboardManager != null)
			keyboardManager.showKeyboard(currentText);
	}

	protected void onResume() {
		Log.d(LOGTAG, "onResume");
		super.onResume();

		if (mIsDroidDevice) {
			// Force an orientation change on Droid devices
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Vuforia.onResume();

		mRotationSensor.activityStart();
		mGameRotationSensor.activityStart();
		mLocationProvider.activityStart();
		// Restarts the camera only if onPause stopped it while it was running. A pause during
		// initialization leaves the status unchanged, so the chain carries on from where it was.
		if(mAppStatus ==APPSTATUS_CAMERA_STOPPED)
		{
			updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);
		}

		if (mAutoHideUI) hideSystemUI();
	}

	/**
	 * Use this to ensure correct rendering on rotate
	 */
	public void updateRenderView() {
		// Pushes the orientation to native code only when the rotation or orientation differs from
		// the cached pair. Example: turning from rotation 0 to 1 calls setScreenRotation once, and
		// a second call with no change does nothing. The projection matrix is rebuilt only while
		// the Vuforia camera runs.
		int currentOrientation = getResources().getConfiguration().orientation;
		int currentScreenRotation = getWindowManager().getDefaultDisplay().getRotation();

		if (currentScreenRotation != mLastScreenRotation || currentOrientation != mLastOrientation) {
			Log.i(LOGTAG, "Orientation=" + currentOrientation + " ScreenRotation=" + currentScreenRotation);
			setScreenRotation(currentOrientation == Configuration.ORIENTATION_PORTRAIT, currentScreenRotation);

			if (sVuforiaEnabled == true && Vuforia.isInitialized() &&
					mAppStatus == APPSTATUS_CAMERA_RUNNING) {
				Log.d(LOGTAG, "updateRenderView");
				setProjectionMatrix();
			}

			mLastScreenRotation = currentScreenRotation;
			mLastOrientation = currentOrientation;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.d(LOGTAG, "onConfigurationChanged");
		super.onConfigurationChanged(config);
		updateRenderView();
	}

	protected void onPause() {
		Log.d(LOGTAG, "onPause");
		super.onPause();

		// Only a running camera is stopped. The APPSTATUS_CAMERA_STOPPED status is what tells
		// onResume to restart it.
		if(mAppStatus == APPSTATUS_CAMERA_RUNNING)
		{
			updateApplicationStatus(APPSTATUS_CAMERA_STOPPED);
		}

		Vuforia.onPause();
		mRotationSensor.activityStop();
		mGameRotationSensor.activityStop();
		mLocationProvider.activityStop();

	}

	/**
	 * cancel sets the cancelled flag, which ends the Vuforia.init loop at its next step, but a
	 * native call already in progress keeps running. The synchronized block below then waits on
	 * mShutdownLock until that task has left native code.
	 */
	@Override
	protected void onDestroy() {
		Log.d(LOGTAG, "onDestroy");
		super.onDestroy();

		// Shutdown VOIP thread
		mVoIP.Offline();

		// Cancel potentially running tasks
		if (mInitVuforiaTask != null
				&& mInitVuforiaTask.getStatus() != InitVuforiaTask.Status.FINISHED) {
			mInitVuforiaTask.cancel(true);
			mInitVuforiaTask = null;
		}

		if (mLoadTrackerTask != null
				&& mLoadTrackerTask.getStatus() != LoadTrackerTask.Status.FINISHED) {
			mLoadTrackerTask.cancel(true);
			mLoadTrackerTask = null;
		}

		// Ensure single thread access to native code
		synchronized (mShutdownLock) {

			// Teardown runs in this order: native application state, tracker data, tracker, then
			// the SDK. APPSTATUS_CLOSE_TRACKER repeats the first three after stopping the camera
			// but keeps the SDK initialized.
			deinitApplicationNative();

			destroyTrackerData();

			deinitTracker();

			// Deinitialize Vuforia SDK:
			Vuforia.deinit();
		}

		platformAccessor.deleteSessionDownloads();

		System.gc();
	}


	/**
	 * Each case runs its action and often calls this method again with the next status, so one
	 * call can walk several steps. The method is synchronized, and Java monitors are reentrant, so
	 * the nested calls do not block. Steps that wait on background work end by starting a task
	 * whose onPostExecute re-enters on the main thread. A status equal to the current one is
	 * ignored.
	 */
	private synchronized void updateApplicationStatus(int appStatus)
	{
		// Exit if there is no change in status
		if (mAppStatus == appStatus) {
			return;
		}

		// Store new status value
		mAppStatus = appStatus;

		// Used for debugging:
		Log.d(LOGTAG, "applicationStatus=" + appStatus);

		// Execute application state-specific actions
		switch (mAppStatus)
		{
		// Without Vuforia the chain skips SDK init and waits at tracker pending.
		case APPSTATUS_INIT_APP:
			// Initialize application elements that do not rely on ARWrapper
			// initialization
			initApplication();
			if ( sVuforiaEnabled == true ) {
				updateApplicationStatus(APPSTATUS_INIT_QCAR);
			} else {
				updateApplicationStatus(APPSTATUS_INIT_TRACKER_PENDING);
			}
			break;

		// Returns at once; on success, InitVuforiaTask.onPostExecute continues to
		// APPSTATUS_INIT_TRACKER_PENDING.
		case APPSTATUS_INIT_QCAR:
			// Initialize ARWrapper init procedure asynchronously
			try
			{
				mInitVuforiaTask =
						new InitVuforiaTask();
				mInitVuforiaTask.execute();
			} catch (Exception e)
			{
				Log.e(LOGTAG, "Initializing Vuforia SDK failed");
			}
			break;

		// Moves on only if APPSTATE_RUNNING was already requested; otherwise setWantedState moves
		// it on later.
		case APPSTATUS_INIT_TRACKER_PENDING:
			// Initialize the ImageTracker
			if (mWantedState == APPSTATE_RUNNING ) {
				updateApplicationStatus(APPSTATUS_INIT_TRACKER);
			}
			break;

		// A result of zero or less stops the chain at this status.
		case APPSTATUS_INIT_TRACKER:
			// Initialize the ImageTracker
			if (initTracker() > 0)
			{
				updateApplicationStatus(APPSTATUS_INIT_APP_AR);
			}
			break;

		case APPSTATUS_INIT_APP_AR:
			// Initialize Augmented Reality-specific application elements
			// that may rely on the Vuforia initialization completion
			updateApplicationStatus(APPSTATUS_LOAD_TRACKER);
			break;

		// LoadTrackerTask.onPostExecute then moves on to APPSTATUS_INITED or shows an error dialog
		// that closes the app.
		case APPSTATUS_LOAD_TRACKER:
			// Load the tracking data set
			try
			{
				mLoadTrackerTask = new LoadTrackerTask();
				mLoadTrackerTask.execute();
			} catch (Exception e)
			{
				Log.e(LOGTAG, "Loading tracking data set failed");
			}
			break;

		case APPSTATUS_INITED:
			// Hint to the virtual machine that it would be a good time to
			// run the garbage collector. Done only at creation of AR cam.
			System.gc();
			// Native post initialization:
			onQCARInitializedNative();
			updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);
			break;

		// The pending load is cancelled first, so its onPostExecute is never called and cannot
		// jump to APPSTATUS_INITED after teardown. Ending at pending lets a later APPSTATE_RUNNING
		// request build the tracker again.
		case APPSTATUS_CLOSE_TRACKER:

			if (mLoadTrackerTask != null
					&& mLoadTrackerTask.getStatus() != LoadTrackerTask.Status.FINISHED)
			{
				mLoadTrackerTask.cancel(true);
				mLoadTrackerTask = null;
			}

			// Ensure single thread access to native code
			synchronized (mShutdownLock) {
				stopCamera();
				deinitApplicationNative();

				destroyTrackerData();

				deinitTracker();
			}

			updateApplicationStatus(APPSTATUS_INIT_TRACKER_PENDING);
			break;

		case APPSTATUS_CAMERA_STOPPED:
			stopCamera();
			break;

		// The projection matrix is set here even when updateRenderView found no rotation change.
		case APPSTATUS_CAMERA_RUNNING:
			startCamera();
			updateRenderView();
			setProjectionMatrix();
			break;

		// Reached for APPSTATUS_UNINITED or any value that has no case.
		default:
			throw new RuntimeException("Invalid application state");
		}
	}


	/**
	 * Wraps the event in an EXTERNALEVENT_OUT message that holds a script call. Example: eventName
	 * score with eventArg 5 gives onEONEvent("score", "5") after the javascript: prefix.
	 * Separately, the exit event with argument 1 finishes the activity whether or not a handler is
	 * set.
	 */
	public static void sendEventFromSim(String eventName, String eventArg) {
		if (externalEventHandler != null) {			
			Message eventMessage = externalEventHandler
					.obtainMessage(EXTERNALEVENT_OUT, "javascript: onEONEvent(\""
							+ eventName + "\", \"" + eventArg + "\"); ");

			eventMessage.sendToTarget();
		}

		if (eventName.equals("exit") && eventArg.equals("1") && m_EONViewer != null) {
			m_EONViewer.finish();			
		}
	}

	private void initApplication()
	{
		// This is the first step of the chain, so the starting rotation reaches native code before
		// any tracker work.
		updateRenderView();

		// Keep the screen on while the activity is running
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Asynchronous task to initialize Vuforia.
	 *
	 */
	private class InitVuforiaTask extends AsyncTask<Void, Integer, Boolean>
	{
		// Initialize with invalid value:
		private int mProgressValue = -1;

		/**
		 * Holding mShutdownLock for the whole init keeps onDestroy from deinitializing the SDK in
		 * the middle of a step. Any positive final value counts as success: 100 gives true, while
		 * -3 gives false, which onPostExecute turns into the camera error message.
		 */
		protected Boolean doInBackground(Void... params)
		{
			// Ensure single thread access to native code
			synchronized (mShutdownLock)
			{
				Vuforia.setInitParameters(EONViewer.this,
						mVuforiaFlags, sVuforiaLicenseKey);

				do
				{
					// Vuforia.init() blocks until an initialization step is
					// complete, then it proceeds to the next step and reports
					// progress in percents (0 ... 100%)
					// Vuforia.init() returns a negative value if an error occurs
					// or 100 when it is done.

					mProgressValue = Vuforia.init();

					// Publish the progress value:
					publishProgress(mProgressValue);

					// Loop check verifies less than 0 (error), not equal to
					// 100%, and less than 100% to ensure that cancelling the
					// thread won't enter an infinite loop

				} while (!isCancelled() && mProgressValue >= 0
						&& mProgressValue < 100);

				return (mProgressValue > 0);
			}
		}


		protected void onProgressUpdate(Integer... values)
		{
			// Do something with the progress value "values[0]", e.g. update
			// splash screen, progress bar, etc.
		}


		/**
		 * Runs on the main thread, and only if the task was not cancelled. On failure it reads
		 * mProgressValue, the last init result, to pick the message; pressing Close ends the
		 * process with status 1.
		 */
		protected void onPostExecute(Boolean result)
		{
			// Done initializing Vuforia, proceed to next application
			// initialization status:

			if (result)
			{
				Log.d(LOGTAG, "InitVuforiaTask::onPostExecute: Vuforia "
						+ "initialization successful");

				updateApplicationStatus(APPSTATUS_INIT_TRACKER_PENDING);
			} else
			{
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Exiting application
						System.exit(1);
						
					}
				};
				AlertDialog dialogError  = new AlertDialog.Builder(EONViewer.this).create();
				dialogError.setButton(AlertDialog.BUTTON_POSITIVE, "Close", clickListener);

				String logMessage = getInitializationErrorString(mProgressValue);

				Log.e(LOGTAG, "InitVuforiaTask.onPostExecute: " + logMessage
						+ " Exiting.");


				dialogError.setMessage(logMessage);
				dialogError.show();

			}
		}
	}

	/**
	 * Asynchronous task to load the tracker data.
	 *
	 */
	private class LoadTrackerTask extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Takes mShutdownLock so that onDestroy and APPSTATUS_CLOSE_TRACKER cannot tear down the
		 * tracker while its data is loading.
		 */
		protected Boolean doInBackground(Void... params)
		{
			// Prevent the onDestroy() method to overlap with this thread:
			synchronized (mShutdownLock)
			{
				// Load the tracker data set:
				return (loadTrackerData() > 0);
			}
		}

		protected void onPostExecute(Boolean result)
		{

			// Done loading the tracker, proceed to next application
			// initialization status:

			Log.d(LOGTAG, "LoadTrackerTask::onPostExecute: execution "
					+ (result ? "successful" : "failed"));

			if (result)
			{
				updateApplicationStatus(APPSTATUS_INITED);
			} else
			{
				AlertDialog dialogError  = new AlertDialog.Builder(EONViewer.this).create();

				String logMessage = "Failed to load tracker data.";

				dialogError.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Exiting application
						System.exit(1);
						
					}
				});
				dialogError.setMessage(logMessage);
				dialogError.show();
			}
		}
	}

	public RotationSensor getRotationSensor() {
		return mRotationSensor;
	}

	public GameRotationSensor getGameRotationSensor() {
		return mGameRotationSensor;
	}

	/// passes the value of each key in the settings to the native side
	private void loadEONRuntimeSettings(Properties properties) {
		// Each value goes to the first overload it fits. true, false, 1 and 0, in any case, become
		// booleans; other whole numbers in int range become ints; anything else stays a string.
		// Examples: 1 gives boolean true, 42 gives int 42, and both 2.5 and 99999999999 give
		// strings.
		for (String propertyKey : properties.stringPropertyNames()) {
			String propertyValue = properties.getProperty(propertyKey);

			boolean isBoolean = propertyValue.equalsIgnoreCase("true")
					|| propertyValue.equalsIgnoreCase("false")
					|| propertyValue.equalsIgnoreCase("1")
					|| propertyValue.equalsIgnoreCase("0");

			if (isBoolean) {
				boolean booleanPropValue = propertyValue
						.equalsIgnoreCase("true")
						|| propertyValue.equalsIgnoreCase("1");

				setRuntimeSettings(propertyKey, booleanPropValue);
			} else {
				try {
					int numericPropValue = Integer.parseInt(propertyValue);
					setRuntimeSettings(propertyKey, numericPropValue);
				} catch (NumberFormatException e) {
					setRuntimeSettings(propertyKey, propertyValue);
				}
			}
		}
	}

	/**
	 * Reads a properties file from the APK assets. On an IOException it logs the error and returns
	 * what was loaded so far, possibly nothing.
	 */
	private class AssetsPropertyReader {
		private Context context;
		private Properties properties;

		public AssetsPropertyReader(Context context) {
			this.context = context;
			this.properties = new Properties();
		}

		public Properties getProperties(String FileName)
		{
			try {
				AssetManager assetManager = context.getAssets();
				InputStream inputStream = assetManager.open(FileName);
				properties.load(inputStream);
				inputStream.close();
			}
			catch (IOException e) {
				Log.e("AssetsPropertyReader" , e.toString());
			}
			return properties;
		}
	}


	/**
	 * calculateCacheSize uses the smaller of 70% of the free space and 5% of the total space.
	 */
	private static final float MAX_AVAILABLE_SPACE_PERCENTAGE = 0.7f;
	private static final float MAX_TOTAL_SPACE_PERCENTAGE = 0.05f;

	/**
	 * HttpResponseCache is shared by the whole process, so a cache that is already installed is
	 * reused rather than replaced. Install failures are only printed.
	 */
	protected void setupResponseCache() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();

		if (cache == null) {
			File httpCacheDir = new File(getCacheDir(), "http");
			long httpCacheSize = calculateCacheSize(getCacheDir());

			try {
				HttpResponseCache.install(httpCacheDir, httpCacheSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.i("EON.Java", String.format("Cache already installed with size %d", cache.size()));
		}
	}

	/**
	 * Example: 1,000,000,000 free bytes and 8,000,000,000 total bytes give min(700,000,000,
	 * 400,000,000) = 400,000,000. The products are computed as float, so large sizes are rounded
	 * to float precision. If StatFs rejects the path, the result is 0.
	 */
	private long calculateCacheSize(File dir) {
		long size = 0;

		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());

			int blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			long totalBlocks = statFs.getBlockCount();

			// Multiplying by a long widens blockSize, so byte counts above the int range do not
			// overflow.
			long availableBytes = availableBlocks * blockSize;
			long totalBytes = totalBlocks * blockSize;

			// Never use more than 70% of the currently available space
			// and never use more than 5% of the total disk space
			size = (long) Math.min(availableBytes * MAX_AVAILABLE_SPACE_PERCENTAGE,
								   totalBytes * MAX_TOTAL_SPACE_PERCENTAGE);

			Log.d("EON", String.format("Using cache size of %d, based on " +
									   "%d available bytes and %d total bytes",
									   size, availableBytes, totalBytes));
		}
		catch (IllegalArgumentException e) {
			// The size could not be determined; it stays 0
		}

		return size;
	}

	protected void flushResponseCache() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();

		if (cache != null) {
			cache.flush();
		}
	}

	private static final String last_resource_extract_id = "LastExtractPackageTime";

	/**
	 * Returns 0 if the package is not found. That is still greater than the -1 default in
	 * extractResources, so the assets are extracted anyway.
	 */
	private long getLastUpdateTime() {
		long lastUpdateTime = 0;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			lastUpdateTime = packageInfo.lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return lastUpdateTime;
	}

	/**
	 * Extracts when the package's update time is newer than the time saved after the last
	 * successful run; a first launch reads -1 and always extracts. The time is saved only after
	 * every asset has been copied, so an IOException keeps the old value and the next launch tries
	 * again. Example: update time 500 against a saved 400 extracts and saves 500; the next launch
	 * finds 500 > 500 false and skips.
	 */
	private void extractResources() {
		long lastUpdateTime = getLastUpdateTime();
		Log.i("EON.Java", "lastUpdateTime=" + lastUpdateTime);

		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		long lastExtractTime = sharedPref.getLong(last_resource_extract_id, -1);
		Log.i("EON.Java", "lastExtractTime=" + lastExtractTime);

		if (lastUpdateTime > lastExtractTime) {
			Log.i("EON.Java", "Package updated. Extract assets.");

			AssetManager am = getAssets();
			String extractDir = getFilesDir().getPath();

			Log.i("EON.Java", "FileDir for extracted assets=" + extractDir);
			ResourceFileExtractor rfe = new ResourceFileExtractor(am, extractDir);

			try {
				rfe.execute();

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putLong(last_resource_extract_id, lastUpdateTime);
				editor.commit();
			}
			catch (IOException e) {
			}
		}
		else
			Log.i("EON.Java", "No need to extract assets.");
	}

	/**
	 * Copies a fixed list of assets into targetDir, keeping their relative paths and overwriting
	 * existing files.
	 */
	private class ResourceFileExtractor {
		private AssetManager assetManager;
		private String targetDir;

		public ResourceFileExtractor(AssetManager assetManager, String targetDir) {
			this.assetManager = assetManager;
			this.targetDir = targetDir;
		}

		/**
		 * Creates any missing parent folders, then streams the asset into a file at the same
		 * relative path. A failure is logged and rethrown, which ends execute at that asset, so
		 * later assets are not copied on that run. Both streams are closed in finally.
		 */
		private void extractAsset(String assetName) throws IOException {
			InputStream in = null;
			OutputStream out = null;

			try {
				Log.i("EON.Java", "Extracting asset " + assetName);

				in = assetManager.open(assetName);
				if (in != null) {
					File targetFile = new File(targetDir, assetName);

					File targetFileDir = targetFile.getParentFile();
					if (targetFileDir != null) {
						targetFileDir.mkdirs();
					}

					out = new FileOutputStream(targetFile);

					copyFile(in, out);
				}
			} catch(IOException e) {
				Log.e("EON.Java", "Failed to copy asset file: " + assetName, e);
				throw e;
			}
			finally {
				if (in != null) {
					try {
						in.close();
					} catch(IOException e) {
						throw e;
					}
				}

				if (out != null) {
					try {
						out.close();
					} catch(IOException e) {
						throw e;
					}
				}
			}
		}

		/**
		 * Copies in chunks of up to 1024 bytes until read returns -1, and writes only the bytes
		 * read in each pass.
		 */
		private void copyFile(InputStream in, OutputStream out) throws IOException {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}

		public void execute() throws IOException {
			extractAsset("EONLoadSplash.png");
			extractAsset("GUIRes/fonts/DejaVuSans-10.font");
			extractAsset("GUIRes/fonts/DejaVuSans.ttf");
			extractAsset("GUIRes/fonts/Legal.txt");

			extractAsset("GUIRes/imagesets/EONGUI.imageset");
			extractAsset("GUIRes/imagesets/EONGUI.png");

			extractAsset("GUIRes/looknfeel/EONGUI.looknfeel");

			extractAsset("GUIRes/schemes/EONGUI.scheme");

			extractAsset("RTShaderLib/FFPLib_Common.glsles");
			extractAsset("RTShaderLib/FFPLib_Fog.glsles");
			extractAsset("RTShaderLib/FFPLib_Lighting.glsles");
			extractAsset("RTShaderLib/FFPLib_Texturing.glsles");
			extractAsset("RTShaderLib/FFPLib_Transform.glsles");
			extractAsset("RTShaderLib/SGXLib_IntegratedPSSM.glsles");
			extractAsset("RTShaderLib/SGXLib_LayeredBlending.glsles");
			extractAsset("RTShaderLib/SGXLib_NormalMapLighting.glsles");
			extractAsset("RTShaderLib/SGXLib_PerPixelLighting.glsles");
			extractAsset("RTShaderLib/SGXLib_TextureAtlas.glsles");
			extractAsset("RTShaderLib/SampleLib_ReflectionMap.glsles");

			extractAsset("Simulation.emz");
			extractAsset("scripts/events.js");

			extractAsset("shaders/UltraHDR_ps.glsl");
			extractAsset("shaders/UltraHDR_vs.glsl");
			extractAsset("shaders/line_fp.glsl");
			extractAsset("shaders/line_vp.glsl");
			extractAsset("shaders/material3_ps.glsl");
			extractAsset("shaders/material3_vs.glsl");
			extractAsset("shaders/objectid_fp_300es.glsl");
			extractAsset("shaders/objectid_vp_300es.glsl");
			extractAsset("shaders/skinning_ps.glsl");
			extractAsset("shaders/skinning_vs.glsl");

			// A missing property counts as false, so these files are skipped unless it is set to
			// true.
			if (Boolean.parseBoolean(mProperties.getProperty("PocketSphinxEnabled", "false")) == true) {

				extractAsset("PocketSphinxVoiceCommand/cmudict-en-us.dict");
				extractAsset("PocketSphinxVoiceCommand/en-us/README");
				extractAsset("PocketSphinxVoiceCommand/en-us/feat.params");
				extractAsset("PocketSphinxVoiceCommand/en-us/mdef");
				extractAsset("PocketSphinxVoiceCommand/en-us/means");
				extractAsset("PocketSphinxVoiceCommand/en-us/noisedict");
				extractAsset("PocketSphinxVoiceCommand/en-us/sendump");
				extractAsset("PocketSphinxVoiceCommand/en-us/transition_matrices");
				extractAsset("PocketSphinxVoiceCommand/en-us/variances");

			}
		}
	}

	/**
	 * Shows a text dialog on the main thread and sends the result to handleStringInput. One
	 * EditText is shared by all the dialogs, and each request builds a new AlertDialog from the
	 * same Builder.
	 */
	private class KeyboardManager {
		private Context context;
		private String currentText;
		private Handler uiThreadHandler;
		private AlertDialog.Builder userInputDialog;
		private final EditText userInputEditText;

		public KeyboardManager(Context context) {
			this.context = context;
			this.userInputDialog = new AlertDialog.Builder(context);
			this.userInputEditText = new EditText(context);

			userInputDialog.setView(userInputEditText);

			userInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View view, boolean hasFocus) {
					// Show keyboard when edit text field receives focus.
					userInputEditText.post(new Runnable() {

						public void run() {
							InputMethodManager imm = (InputMethodManager)
									getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(userInputEditText, InputMethodManager.SHOW_IMPLICIT);
						}
					});

				}
			});

			// The empty listeners make the builder add OK and Cancel buttons; onShow later
			// replaces their click handling.
			userInputDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});

			userInputDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});

			// Bound to the main looper, so showKeyboard can be called from any thread and the
			// dialog is still built on the main thread.
			this.uiThreadHandler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message message) {

					// A view can have only one parent, so the EditText is removed from the last
					// dialog's layout before it is set on the builder again; adding it while it
					// still has a parent would throw.
					if (userInputEditText.getParent() == null) {

						userInputDialog.setView(userInputEditText);

					} else {
						((ViewGroup)userInputEditText.getParent()).removeView(userInputEditText);

						userInputDialog.setView(userInputEditText);
					}

					// The starting text is kept so that Cancel can send it back unchanged.
					currentText = (String)message.obj;
					userInputEditText.setText(currentText);

					final AlertDialog d = userInputDialog.create();
					d.setOnShowListener(new DialogInterface.OnShowListener() {
						public void onShow(DialogInterface dialog) {
							Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
							// Replacing the button's own listener stops the dialog from closing on
							// every click; it is dismissed only after valid input.
							b.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {

									String stringInput = userInputEditText.getText().toString();

									// Matches only text made wholly of ASCII characters, empty
									// text included. For example, abc passes, while text with an
									// accented letter is refused with a toast and the dialog stays
									// open.
									if (stringInput.matches("\\A\\p{ASCII}*\\z")) {
										handleStringInput(stringInput);								
										userInputEditText.setText("");
										d.dismiss();

									} else {

										Toast.makeText(getApplicationContext(), "Sorry, only ASCII characters supported!",
												Toast.LENGTH_SHORT).show();

									}

								}
							});
							b = d.getButton(AlertDialog.BUTTON_NEGATIVE);
							b.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {

									// Cancel still calls handleStringInput with the original text,
									// so native code gets an answer either way.
									handleStringInput(currentText);
									userInputEditText.setText("");
									d.dismiss();

								}
							});
						}
					});
					d.show();
					
					// Set focus on the edit text after showing the dialog.
					userInputEditText.requestFocus();
				}
			};
		}

		/**
		 * Only queues the text on uiThreadHandler; the dialog appears once the main thread handles
		 * the message.
		 */
		public void showKeyboard(String currentText) {
			Message message = uiThreadHandler.obtainMessage(0, currentText);
			message.sendToTarget();
		}
	}

}
