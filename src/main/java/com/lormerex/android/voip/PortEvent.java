/*
 * Creates the PortSIP SDK and registers itself for its callbacks, then keeps a fixed array of
 * eight Line objects, with the first as the current one, plus online and conference flags that
 * callers set. Registration callbacks update the online flag before notifying. Invite callbacks
 * claim a free line by session id, or reset the lines holding a failed or closed session. The
 * listener must be set with SetVoiceChatEvent before the SDK reports anything, since every
 * callback calls it directly.
 */
package com.lormerex.android.voip;

import android.content.Context;

import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;
import com.portsip.sipsample.util.Line;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Holds the SDK, its eight lines and the session state that PortImpl reads and sets, and
 * forwards the SDK's events to the VoiceChatEvent, keeping the lines in step.
 */
public class PortEvent implements OnPortSIPEvent {

	private static final int LINE_COUNT = 8;

	private PortSipSdk mPortSIPSdk;
	private Line[] mLines = new Line[LINE_COUNT];
	private Line mCurrentLine;
	private boolean mOnline;
	private boolean mConference;
	private VoiceChatEvent mVoiceChatEvent;

	public PortEvent(Context context) {
		mPortSIPSdk = new PortSipSdk();
		mPortSIPSdk.setOnPortSIPEvent(this);
		for (int i = 0; i < LINE_COUNT; i++) {
			mLines[i] = new Line();
		}
		mCurrentLine = mLines[0];
	}

	public PortSipSdk getPortSIPSDK() {
		return mPortSIPSdk;
	}

	public Line[] getLines() {
		return mLines;
	}

	public Line findSessionByIndex(int index) {
		// The index must be 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
		return mLines[index];
	}

	public void SetVoiceChatEvent(VoiceChatEvent vce) {
		mVoiceChatEvent = vce;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public void setOnlineState(boolean online) {
		mOnline = online;
	}

	public boolean isConference() {
		return mConference;
	}

	public void setConfrenceMode(boolean conference) {
		mConference = conference;
	}

	public void setCurrentLine(Line line) {
		mCurrentLine = line;
	}

	/**
	 * The device's first address that is not a loopback one, IPv6 or IPv4 as asked, or null when
	 * it has none.
	 */
	public String getLocalIP(boolean ipv6) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return null;
			}
			for (NetworkInterface networkInterface : Collections.list(interfaces)) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// A match is a non-loopback address whose IPv6-ness equals the flag: true
					// returns the first IPv6 address and false the first IPv4 one, in interface
					// enumeration order.
					if (!address.isLoopbackAddress() && (address instanceof Inet6Address) == ipv6) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		// Also reached when listing interfaces throws, so an error and no match both give null.
		return null;
	}

	// OnPortSIPEvent

	@Override
	public void onRegisterSuccess() {
		// Set before notifying, so a listener that reads isOnline already sees the new state.
		mOnline = true;
		mVoiceChatEvent.onOnlineSuccess();
	}

	@Override
	public void onRegisterFailure() {
		mOnline = false;
		mVoiceChatEvent.onOnlineFailure(VoiceChatEvent.eOnlineFailure.ServerFalse);
	}

	/**
	 * The first free line takes the call and rings; with every line busy the call is left to the
	 * SDK.
	 */
	@Override
	public void onInviteIncoming(long sessionId, String caller) {
		for (Line line : mLines) {
			// A line is free when it is neither in a session nor already ringing; an incoming call
			// claims at most one line, the first free one in array order.
			if (!line.getSessionState() && !line.getRecvCallState()) {
				line.setSessionId(sessionId);
				line.setRecvCallState(true);
				mVoiceChatEvent.onInviteIncoming(caller);
				return;
			}
		}
	}

	@Override
	public void onInviteRinging(long sessionId) {
		mVoiceChatEvent.onInviteRinging();
	}

	@Override
	public void onInviteConnected(long sessionId) {
		mVoiceChatEvent.onInviteConnected();
	}

	@Override
	public void onInviteFailure(long sessionId) {
		resetLine(sessionId);
		mVoiceChatEvent.onInviteFailure();
	}

	@Override
	public void onInviteClosed(long sessionId) {
		resetLine(sessionId);
		mVoiceChatEvent.onInviteClosed();
	}

	private void resetLine(long sessionId) {
		for (Line line : mLines) {
			// Every line holding this id is reset, not only the first one found.
			if (line.getSessionId() == sessionId) {
				line.reset();
			}
		}
	}
}
