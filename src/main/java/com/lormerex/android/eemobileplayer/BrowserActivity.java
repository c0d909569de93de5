/*
 * Hosts the web library in a full-screen WebView and routes its links. Pages on the start URL's
 * host load in place, and .emz links open DownloadActivity with AR and stereo flags taken from
 * preferences. The store link opens a store handler, and other hosts open externally. onCreate
 * also downloads a version-specific injection template into a files folder in the background. It
 * exposes JsObject to page scripts as eonHost and registers a main-thread handler that loads URLs
 * sent from EONViewer. Deep-link intents carrying simulation or category parameters become hash
 * routes on the start URL, and onNewIntent sets a flag that onResume reads to reload.
 */
package com.lormerex.android.eemobileplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lormerex.android.eonviewer.EONViewer;
import com.eonsportsvr.canesvr.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint( "SetJavaScriptEnabled" )
public class BrowserActivity extends Activity
{
  
  public static final String    QUERYSTRING_ROTATIONLOCK_KEY               = "RotationLock";
  public static final String    QUERYSTRING_STEREO_KEY                     = "Stereo";
  public static final String    QUERYSTRING_AR_KEY                         = "AR";
  public static final String    QUERYSTRING_DISABLEINJECTION_KEY           = "DisableInjection";
  public static final String    QUERYSTRING_ORBIT_KEY                      = "Orbit";
  public static final String    QUERYSTRING_VRORBIT_KEY                    = "VROrbit";
  
  /**
   * Both base URLs can be overridden through system properties. loadWebView appends hash routes to
   * this string, and shouldOverrideUrlLoading compares link hosts against its host.
   */
  public static final String    START_URL                                  = System.getProperty("START_URL", "http://203.0.113.10/index.php");

  public static final String    EEVR_PLAYSTORE_HTTPS_STRING                = "https://play.google.com/store/apps/details?id=com.lormerex.eonexperiencevr";

  public static final String    EEVR_PLAYSTORE_MARKET_STRING               = "market://details?id=com.lormerex.eonexperiencevr";

  public static final String    EXTERNAL_INJECTION_TEMPLATE_BASEPATH       = System.getProperty("EXTERNAL_INJECTION_TEMPLATE_BASEPATH", "http://203.0.113.11/eep/.injection/");

  /**
   * Matched in onActivityResult to refresh the AR menu icon after the settings screen closes.
   */
  private static final int      REQUESTCODE_SETTINGS                       = 22;

  private WebView browser;

  /**
   * Set by onNewIntent and cleared by onResume, so a new intent reloads the page once while
   * ordinary resumes keep the current page.
   */
  private boolean newIntentToLoad;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestFeature has to be called before setContentView, which is why it precedes the layout
    // inflation below.
    getWindow().requestFeature(Window.FEATURE_PROGRESS);
    // onResume applies these same immersive flags again each time the activity returns.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                     | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                                     | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                                     | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    setContentView(R.layout.browser_layout);
    //check default values on preference activity; don't set them over those user picked
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    /**********************
     **** web view init ***
     **********************/
    if(null == browser)
    {
      // browser is null on a fresh instance, so this lookup runs here. loadWebView and
      // onBackPressed repeat the same null check.
      browser = (WebView) findViewById(R.id.webview);
    }

    browser.getSettings().setLoadWithOverviewMode(true);
    browser.getSettings().setUseWideViewPort(true);
    browser.getSettings().setSupportZoom(false);
    browser.getSettings().setJavaScriptEnabled(true);
    browser.getSettings().setAllowUniversalAccessFromFileURLs(false);
    browser.getSettings().setAllowFileAccessFromFileURLs(false);
    browser.getSettings().setBuiltInZoomControls(true);
    /**********************
     * end of web view init]
     **********************/

    WebView.setWebContentsDebuggingEnabled(true);

    JsObject jsObj = new JsObject(this);
    // Page scripts reach JsObject's annotated methods through window.eonHost, for example
    // eonHost.sendEONEvent(name, value).
    browser.addJavascriptInterface(jsObj, "eonHost");
    // Appends " EONExperienceVR/" plus versionName to the default agent; version 1.2 gives an
    // agent ending in "EONExperienceVR/1.2". A failed package lookup leaves the version empty.
    browser.getSettings().setUserAgentString(browser.getSettings().getUserAgentString() + " EONExperienceVR/" + jsObj.getAppVersion());

    final Activity activity = this;
    browser.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public void onProgressChanged(WebView view, int progress)
      {
        // WebView reports 0 to 100, while the window progress scale runs to 10000, so 45 percent
        // becomes 4500.
        activity.setProgress(progress * 100);
      }
    });

    final ProgressBar progressIndicator = (ProgressBar) findViewById(R.id.progressIndicator);
    browser.setWebViewClient(new WebViewClient()
    {

      @SuppressWarnings( "deprecation" )
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        // Only a short toast is shown; the WebView keeps whatever it rendered for the failed load.
        Toast.makeText(activity, "Error: " + description, Toast.LENGTH_SHORT).show();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        Log.d("EON", "Load URL " + url);
        // A link to the exact start URL, with no hash route, is swallowed. Returning true stops
        // the WebView from loading it, and nothing else is launched.
        if(url.equals(START_URL)) { return true; }

        // The store link tries the market scheme first. If no activity handles it,
        // ActivityNotFoundException falls back to the https store page.
        if(url.equals(EEVR_PLAYSTORE_MARKET_STRING))
        {
          try
          {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EEVR_PLAYSTORE_MARKET_STRING)));
          }
          catch(ActivityNotFoundException anfe)
          {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EEVR_PLAYSTORE_HTTPS_STRING)));
          }
        }
        else
        {
          Uri downloadURI = Uri.parse(url);
          // getLastPathSegment is null for a URL with no path, hence the check. For
          // .../models/car.emz?x=1 the segment is car.emz, so the download screen opens.
          if(downloadURI.getLastPathSegment() != null && downloadURI.getLastPathSegment().endsWith(".emz"))
          {
            startDownloadActivity(downloadURI);
          }
          else if(!Uri.parse(START_URL).getHost().equals(downloadURI.getHost()))
          {
            startActivity(new Intent(Intent.ACTION_VIEW, downloadURI));
          }
          else
          {
            // Only links on the start URL's host that are not .emz files return false and load
            // inside the WebView.
            return false;
          }
        }

        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
        // Shown in onPageStarted and hidden here, so the indicator spans each page load.
        progressIndicator.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        progressIndicator.setVisibility(View.VISIBLE);
      }

    });

    // The template path is keyed by the installed app version; version 1.2 requests
    // <base>1.2/InjectionTemplate.emz. An empty version yields <base>/InjectionTemplate.emz.
    String externalTemplateVersionFilePath = EXTERNAL_INJECTION_TEMPLATE_BASEPATH + jsObj.getAppVersion() + "/InjectionTemplate.emz";

    // A folder under the app's data directory. The trailing slash lets the file name be appended
    // directly.
    String internalTemplateFilePath = getApplicationInfo().dataDir + "/files/";

    String outputFileName = internalTemplateFilePath + "InjectionTemplate.emz";

    File dir = new File(internalTemplateFilePath);
    // mkdir creates only this one level. A failure is only logged, and the write in onPostExecute
    // then fails and logs as well.
    if(!dir.exists())
    {
      if(!dir.mkdir())
      {
        Log.d("EON", "Unable to make folder " + internalTemplateFilePath);
      }
      else
      {
        Log.d("EON", "Created folder " + internalTemplateFilePath);
      }
    }

    String[] requestStrings =
      {
        externalTemplateVersionFilePath, outputFileName
      };

    // Runs off the main thread, so the download and file write finish after onCreate returns and
    // do not hold up the page load below.
    new InjectionRequestTask().execute(requestStrings);

    Intent intent = getIntent();
    // Default route when no deep link is given. onResume uses an empty default instead.
    String extraUrl = "#/home";
    Uri uri;
    String action = intent.getAction();

    if(Intent.ACTION_VIEW.equals(action))
    {
      uri = intent.getData();

      // simulation takes precedence over category. ?simulation=42&category=cars gives #/detail/42,
      // ?category=cars gives #/category/cars, and neither parameter keeps #/home.
      String simId = uri.getQueryParameter("simulation");
      String category = uri.getQueryParameter("category");

      if(simId != null)
      {
        Log.d("EON", "Got simulation ID " + simId);
        extraUrl = "#/detail/" + simId;
      }
      else if(category != null)
      {
        Log.d("EON", "Got category ID "+category);
        extraUrl = "#/category/" + category;
      }
    }

    // Load the start URL
    loadWebView(extraUrl);

    // set external handler of messages from EONViewer
    Handler externalEventHandler = new Handler(Looper.getMainLooper())
    {
      @Override
      public void handleMessage(Message inputMessage)
      {
        switch(inputMessage.what)
        {
          // Messages with this code carry a URL string in obj. The handler runs on the main
          // looper, which is the thread WebView calls must use.
          case EONViewer.EXTERNALEVENT_OUT:
          {
            browser.loadUrl((String) inputMessage.obj);
            break;
          }
          default:
          {
            super.handleMessage(inputMessage);
            break;
          }

        }
      }
    };

    // Hands the handler to EONViewer; any EXTERNALEVENT_OUT message sent to it loads its URL in
    // this WebView.
    EONViewer.setExternalEventHandler(externalEventHandler);

  }

  /**
   * Used by the Retry button. It reloads the bare start URL and drops any deep-link route from the
   * first attempt.
   */
  private void loadWebView()
  {
    loadWebView("");
  }

  private void loadWebView(String extraURL)
  {
    Log.d("EON", "Running web view with extraURL : '" + extraURL + "'");
    //if isConnected(this) is true, load the start URL. else alert with retry option
    if(isConnected(this))
    {
      if(null == browser)
      {
        browser = (WebView) findViewById(R.id.webview);
      }
      if(null != browser)
      {
        browser.loadUrl(START_URL + extraURL);
      }
    }
    else
    {
      new AlertDialog.Builder(this).setTitle("").setMessage("Internet connection is currently not available and is required to browse this library.").setPositiveButton("Retry", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Posting defers the reload until after the click callback returns. Handler() binds to
          // the current thread's looper, which is the main one here.
          Handler h = new Handler();
          h.post(new Runnable()
          {
            @Override
            public void run()
            {
              loadWebView();
            }
          });
        }
      }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
  }

  private void startDownloadActivity(Uri downloadURI)
  {

    Intent detailIntent = new Intent(this, DownloadActivity.class);

    /**
     * if no query string then add boolean params for ar and stereo and pass
     * along
     */
    if(downloadURI.getQuery() == null)
    {
      // Preference flags are added only when the link has no query. With AR on and stereo off,
      // .../car.emz becomes .../car.emz?AR=true&Stereo=false, while .../car.emz?AR=false passes
      // through unchanged.
      downloadURI = Uri.parse(downloadURI.toString() + buildQueryStringFromPreferences());
    }

    detailIntent.setData(downloadURI);

    startActivity(detailIntent);
  }

  private String buildQueryStringFromPreferences()
  {
    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    boolean arPreferenceIsOn = (mySharedPreferences.getBoolean("pref_AR", false));
    boolean stereoPreferenceIsOn = (mySharedPreferences.getBoolean("pref_stereo", false));

    // Both keys are always written, and each defaults to false when its preference is unset.
    return "?" + QUERYSTRING_AR_KEY + "=" + arPreferenceIsOn + "&" + QUERYSTRING_STEREO_KEY + "=" + stereoPreferenceIsOn;

  }

  /**
   * Callers pass two strings. doInBackground downloads params[0] off the main thread and keeps the
   * body in memory, then onPostExecute writes it to params[1] on the main thread.
   */
  private final class InjectionRequestTask extends AsyncTask<String, Void, Void>
  {

    private ByteArrayOutputStream byteArray;
    private String saveFileToPath;

    @Override
    protected Void doInBackground(String... params)
    {

      HttpClient httpclient = new DefaultHttpClient();
      String injectionPath = params[0];
      saveFileToPath = params[1];
      HttpResponse response;
      try
      {
        response = httpclient.execute(new HttpGet(injectionPath));
        StatusLine statusLine = response.getStatusLine();
        // Only a 200 response fills byteArray. Any other status closes the stream and throws, and
        // the catch below logs it, leaving byteArray null.
        if(statusLine.getStatusCode() == HttpStatus.SC_OK)
        {
          byteArray = new ByteArrayOutputStream();
          response.getEntity().writeTo(byteArray);
        }
        else
        {
          //Closes the connection.
          response.getEntity().getContent().close();
          throw new IOException(statusLine.getReasonPhrase());
        }
      }
      catch(ClientProtocolException e)
      {
        Log.d("EON", "doInBackground received exception ClientProtocolException : " + e);
      }
      catch(IOException e)
      {
        Log.d("EON", "doInBackground received exception IOException " + e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
      //store template locally
      OutputStream outStream = null;
      // byteArray stays null after any download failure, so no file is opened and an existing
      // template is left untouched.
      if(byteArray != null)
      {
        Log.d("EON", "onPostExecute::Trying to write injection file to " + saveFileToPath);
        try
        {
          // FileOutputStream truncates an existing file, so a successful download replaces the
          // previous template.
          outStream = new FileOutputStream(saveFileToPath);

          byteArray.writeTo(outStream);
        }
        catch(IOException e)
        {
          Log.d("EON", "onPostExecute::Unable to write file, exception : " + e);
        }
        finally
        {
          try
          {
            if(outStream != null)
            {
              outStream.close();
            }
          }
          catch(IOException e)
          {
            Log.d("EON", "onPostExecute::Unable to close outStream, exception : " + e);
          }
        }
      }
      return;
    }

  }

  private final class JsObject
  {
    private Context context;

    public JsObject(Context context)
    {
      this.context = context;
    }

    @JavascriptInterface
    public String getAppVersion()
    {
      // Stays empty if the package lookup fails, which also leaves the user agent suffix and the
      // template path without a version.
      String result = "";
      try
      {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        result = pInfo.versionName;
      }
      catch(PackageManager.NameNotFoundException e)
      {
      }

      return result;

    }

    @JavascriptInterface
    public String getDeviceModel()
    {
      return Build.MODEL;

    }

    @JavascriptInterface
    public void sendEONEvent(String eventString, String eventValue)
    {
      // Forwards the page's event name and value to EONViewer. Script calls arrive on a WebView
      // background thread, not the UI thread.
      EONViewer.sendEventToSim(eventString, eventValue);
    }

    @JavascriptInterface
    public void showToast(String toast)
    {
      Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.browser_activity_actions, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    boolean returnValue = true;
    // Items not matched here fall through to the superclass result; handled ones report true.
    switch(item.getItemId())
    {
      case R.id.action_AR:
        toggleAR(item);
        break;
      case R.id.action_settings:
        openSettings();
        break;
      default:
        returnValue = super.onOptionsItemSelected(item);
        break;
    }
    return returnValue;
  }

  private void openSettings()
  {
    Intent settingsIntent = new Intent(this, SettingsActivity.class);

    startActivityForResult(settingsIntent, REQUESTCODE_SETTINGS);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {

    if(requestCode == REQUESTCODE_SETTINGS)
    {
      // Settings may have changed pref_AR, so the menu is rebuilt and onPrepareOptionsMenu picks
      // the matching icon.
      invalidateOptionsMenu();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private boolean isAROn()
  {
    return (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_AR", false));
  }

  private void toggleAR(MenuItem item)
  {

    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    SharedPreferences.Editor edit = mySharedPreferences.edit();

    // Stores the negation of the value read through isAROn. commit writes it before the menu is
    // invalidated, so onPrepareOptionsMenu sees the new value.
    edit.putBoolean("pref_AR", !isAROn());
    edit.commit();
    invalidateOptionsMenu();

  }

  @Override
  protected void onNewIntent(Intent newIntent)
  {
    // Replacing the stored intent lets onResume, which runs after onNewIntent, parse the new deep
    // link. The flag tells onResume to reload.
    setIntent(newIntent);
    newIntentToLoad = true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {

    int iconResID;
    // set icon to current state
    MenuItem item = menu.findItem(R.id.action_AR);
    // Runs after every invalidateOptionsMenu, so the icon follows pref_AR.
    iconResID = isAROn() ? R.drawable.ic_action_ar_on : R.drawable.ic_action_ar_off;
    item.setIcon(iconResID);

    return true;
  }

  @Override
  public void onBackPressed()
  {
    // go back in web history before leaving the activity
    if(browser == null)
    {
      browser = (WebView) findViewById(R.id.webview);
    }

    if(browser != null)
    {
      // Back walks the WebView history first, and the activity closes only when there is no
      // history. If the view cannot be found, back does nothing.
      if(browser.canGoBack())
      {
        browser.goBack();
      }
      else
      {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                     | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                                     | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                                     | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    Intent intent = getIntent();
    String extraUrl = "";
    String action = intent.getAction();
    Uri uri;
    Log.d("EON", "intent action : " + action);
    // Same parsing as onCreate, but the default is empty, so a new intent without a deep link
    // reloads the bare start URL.
    if(Intent.ACTION_VIEW.equals(action))
    {
      uri = intent.getData();

      String simId = uri.getQueryParameter("simulation");
      String category = uri.getQueryParameter("category");

      if(simId != null)
      {
        Log.d("EON", "Got simulation ID " + simId);
        extraUrl = "#/detail/" + simId;

      }
      else if(category != null)
      {
        Log.d("EON", "Got category ID " + category);
        extraUrl = "#/category/" + category;
      }
    }
    Log.d("EON", "Extra URL : " + extraUrl);
    // Loads only after onNewIntent; an ordinary resume keeps the current page and its history.
    if(newIntentToLoad)
    {
      newIntentToLoad = false;
      loadWebView(extraUrl);
    }
  }

  protected void launchNativeActivity(String value)
  {
    Intent detailIntent = new Intent(this, EONViewer.class);
    // An empty value starts EONViewer without the extra; any other value is passed as the
    // simulation file.
    if(!"".equals(value))
    {
      detailIntent.putExtra("com.lormerex.eemobileviewer.SIMULATION_FILE", value);
    }
    startActivity(detailIntent);
  }

  public static final boolean isConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // No active network, or one that is not connected yet, counts as offline.
    return activeNetwork != null && activeNetwork.isConnected();
  }

}
