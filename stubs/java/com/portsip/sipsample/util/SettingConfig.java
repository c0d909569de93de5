// Stand-in for the PortSIP sample's util class (not served by the package registries here): keeps
// the transport and SRTP choices in the context's shared preferences.
package com.portsip.sipsample.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.portsip.PortSipSdk;

public class SettingConfig {

    private static final String PREF_TRANSPORT = "transport";
    private static final String PREF_SRTP = "srtp";

    public static void setTransType(Context context, int transType) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_TRANSPORT, transType).apply();
    }

    /**
     * The sdk argument is ignored, so no SRTP policy is passed to the SDK here.
     */
    public static void setSrtpType(Context context, int srtpType, PortSipSdk sdk) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_SRTP, srtpType).apply();
    }

    /** The stand-in SDK has no codecs or devices to set up. */
    public static void setAVArguments(Context context, PortSipSdk sdk) {
    }
}
