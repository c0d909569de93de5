// Stand-in for the Tapjoy SDK, an ad service: how connect reports its outcome.
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
