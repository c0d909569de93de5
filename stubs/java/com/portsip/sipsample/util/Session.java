// Stand-in for the PortSIP sample's util class (not served by the package registries here): the
// state of one call, as PortImpl reads and sets it.
package com.portsip.sipsample.util;

public class Session {

    private long mSessionId;
    private boolean mSessionState;
    private boolean mRecvCallState;
    private boolean mHoldState;
    private boolean mVideoState;

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long sessionId) {
        mSessionId = sessionId;
    }

    /** True while a call is placed or connected. */
    public boolean getSessionState() {
        return mSessionState;
    }

    public void setSessionState(boolean state) {
        mSessionState = state;
    }

    /** True while an incoming call rings. */
    public boolean getRecvCallState() {
        return mRecvCallState;
    }

    public void setRecvCallState(boolean state) {
        mRecvCallState = state;
    }

    public boolean getHoldState() {
        return mHoldState;
    }

    public void setHoldState(boolean state) {
        mHoldState = state;
    }

    public void setVideoState(boolean state) {
        mVideoState = state;
    }

    public void reset() {
        mSessionId = 0;
        mSessionState = false;
        mRecvCallState = false;
        mHoldState = false;
        mVideoState = false;
    }
}
