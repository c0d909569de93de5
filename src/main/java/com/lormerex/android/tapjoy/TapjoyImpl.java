/*
 * Starts a Tapjoy SDK connection and records the result for polling. getStatus returns 0 until a
 * listener callback runs, then 1 after success or 2 after failure.
 */
package com.lormerex.android.tapjoy;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TapjoyConnectFlag;

public class TapjoyImpl extends Tapjoy {
	
	private final static String LOGTAG = "EON.Java";
	
	private int mStatus;
	private Context mContext;
	
	public TapjoyImpl(Context c) {
		mContext = c;
	}

	@Override public void connect(final String sdkKey) {
		
		// The connection finishes later; mStatus is only set from these callbacks, never by
		// connect itself.
		com.tapjoy.Tapjoy.connect(mContext, sdkKey, TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, new TJConnectListener() {
		
			@Override
			public void onConnectSuccess() {

				// 1: connected
				mStatus = 1;
				Log.d(LOGTAG, "connect success");
			}
			
			@Override
			public void onConnectFailure() {

				// 2: connection failed
				mStatus = 2;
				Log.d(LOGTAG, "connect failure");
			}
		});
		
		com.tapjoy.Tapjoy.setDebugEnabled(true);
	}
	
	@Override public int getStatus() {
		return mStatus;
	}
} ;
