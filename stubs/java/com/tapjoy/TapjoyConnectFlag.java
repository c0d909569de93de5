// Stand-in for the Tapjoy SDK, an ad service: the flags that connect takes.
package com.tapjoy;

public class TapjoyConnectFlag {

    public static final int CONNECT_FLAG_DEFAULTS = 0;
}
