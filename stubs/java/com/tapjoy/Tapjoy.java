// Stand-in for the Tapjoy SDK, an ad service, with only the members that TapjoyImpl calls. It
// reaches no server: connect answers the listener at once, with failure for a missing or empty SDK
// key and success otherwise.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class Tapjoy {

    private static final String LOGTAG = "Tapjoy";

    private static boolean sDebugEnabled;

    /**
     * The flags argument is never read here, whereas Tapjoy applies connect flags.
     */
    public static void connect(Context context, String sdkKey, int flags, TJConnectListener listener) {
        if (sDebugEnabled) {
            Log.d(LOGTAG, "connect with SDK key '" + sdkKey + "'");
        }
        if (sdkKey == null || sdkKey.isEmpty()) {
            listener.onConnectFailure();
        } else {
            listener.onConnectSuccess();
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }
}
