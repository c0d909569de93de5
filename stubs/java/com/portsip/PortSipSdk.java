// Stand-in for the PortSIP SDK (not served by the package registries here), a SIP engine with the
// device's audio, with only the members that PortImpl and PortEvent call. It reaches no network
// and raises no events. setLicenseKey is a licence check and always refuses with the wrong-key
// code; the other calls succeed, and call answers a new session id.
package com.portsip;

import android.content.Context;

public class PortSipSdk {

    private static final int ECoreWrongLicenseKey = -60086;

    private long mLastSessionId;

    public void setOnPortSIPEvent(OnPortSIPEvent listener) {
        // No SIP server is reached, so no event comes to pass on.
    }

    public void CreateCallManager(Context context) {
    }

    public void DeleteCallManager() {
    }

    public int initialize(int transport, int localVideoIndex, String logPath, int logLevel,
            String agent, int audioDeviceLayer, int videoDeviceLayer) {
        return 0;
    }

    public int setLicenseKey(String key) {
        return ECoreWrongLicenseKey;
    }

    public int setUser(String userName, String displayName, String authName, String password,
            String localIP, int localSIPPort, String userDomain, String sipServer, int sipServerPort,
            String stunServer, int stunServerPort, String outboundServer, int outboundServerPort) {
        return 0;
    }

    public int registerServer(int expires, int retryTimes) {
        return 0;
    }

    public int unRegisterServer() {
        return 0;
    }

    public boolean isAudioCodecEmpty() {
        return false;
    }

    /**
     * Ids count up from 1 on each instance, and the callee and both flags are ignored, so every
     * call succeeds, unlike the PortSIP SDK, which can return an error code.
     */
    public synchronized long call(String callee, boolean sendSdp, boolean videoCall) {
        return ++mLastSessionId;
    }

    public int answerCall(long sessionId, boolean videoCall) {
        return 0;
    }

    public int rejectCall(long sessionId, int code) {
        return 0;
    }

    public int hangUp(long sessionId) {
        return 0;
    }

    public int hold(long sessionId) {
        return 0;
    }

    public int unHold(long sessionId) {
        return 0;
    }

    public int createConference(Object videoView, int videoWidth, int videoHeight, boolean displayLocalVideo) {
        return 0;
    }

    public int joinToConference(long sessionId) {
        return 0;
    }

    public void destroyConference() {
    }

    public int muteMicrophone(boolean mute) {
        return 0;
    }

    public int setLoudspeakerStatus(boolean enable) {
        return 0;
    }
}
