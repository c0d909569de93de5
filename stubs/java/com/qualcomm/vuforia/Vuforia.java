// Stand-in for the Vuforia AR SDK (not served by the package registries here), with only the
// members that EONViewer calls. It stands in for a licence server and always refuses: init()
// answers the missing-key code for an empty key and the invalid-key code for any other.
package com.qualcomm.vuforia;

import android.app.Activity;

public class Vuforia {

    public static final int GL_20 = 1;

    private static final int INIT_LICENSE_ERROR_MISSING_KEY = -4;
    private static final int INIT_LICENSE_ERROR_INVALID_KEY = -5;

    private static String sLicenseKey = "";

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
        sLicenseKey = licenseKey == null ? "" : licenseKey;
    }

    public static int init() {
        return sLicenseKey.isEmpty() ? INIT_LICENSE_ERROR_MISSING_KEY : INIT_LICENSE_ERROR_INVALID_KEY;
    }

    /**
     * Always false in this stub, even after init(), unlike Vuforia, which reports true once
     * initialisation succeeds.
     */
    public static boolean isInitialized() {
        return false;
    }

    public static void deinit() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }
}
