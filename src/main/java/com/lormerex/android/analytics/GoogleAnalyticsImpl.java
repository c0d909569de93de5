/*
 * Reports screen views to the Google Analytics library without blocking the caller. Each sendEvent
 * call starts its own thread. That thread creates the shared Tracker from the stored Context on
 * first use, then sets the screen name and sends a screen-view hit. The object lock keeps the
 * tracker creation and the set-and-send pair from interleaving between calls.
 */
package com.lormerex.android.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsImpl extends GoogleAnalytics 
{
    private static final String LOGTAG = "EON.Java";

    private Tracker tracker;
    private Context context;
    
    public GoogleAnalyticsImpl(Context context)
    {
      this.context = context;
    }
    
    /* (non-Javadoc)
     * @see com.lormerex.android.analytics.GoogleAnalytics#sendEvent(java.lang.String, java.lang.String)
     * GoogleAnalytics sendEvent implementation
     */
    @Override
    public void sendEvent(final String trackingID, final String screenName)
    {
      //todo: is sendEvent callback supposed to run on main android thread?
      //if so don't est thread
      Thread t = new Thread() 
      {
        public void run() 
        {
          // Locking on the outer instance stops two threads from each building a tracker. It also
          // stops one thread from changing the screen name between another thread's set and send.
          synchronized(GoogleAnalyticsImpl.this)
          {
            // The tracker is built only on the first call, so that call's trackingID is used for
            // every later hit. The IDs passed to later calls reach only the log.
            if(null == tracker)
            {
              com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
              tracker = analytics.newTracker(trackingID);
            }
            
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
          }
          Log.d(LOGTAG, "sendEvent '" + screenName+"' with trackingID '"+trackingID+"'");
        }
      };
      t.start();

    }
      
    
}
