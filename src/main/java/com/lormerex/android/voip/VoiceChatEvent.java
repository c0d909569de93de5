/*
 * A callback interface with one method per session event. Only online failure carries a reason, as
 * an enum whose integer codes run from 1 to 5.
 */
package com.lormerex.android.voip;

/**
 * Events of the VoIP session that PortEvent forwards to SIPClient.
 */
public interface VoiceChatEvent {

	/**
	 * Why going online failed; getValue is the code handed to the native side.
	 */
	enum eOnlineFailure {
		SDKFalse(1),
		LicenseFalse(2),
		LocalIPFalse(3),
		SetuserFalse(4),
		/**
		 * PortEvent reports this one when server registration fails.
		 */
		ServerFalse(5);

		private final int mValue;

		eOnlineFailure(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	void onOnlineSuccess();

	void onOnlineFailure(eOnlineFailure errored);

	void onInviteRinging();

	void onInviteIncoming(String caller);

	void onInviteClosed();

	void onInviteConnected();

	void onInviteFailure();
}
