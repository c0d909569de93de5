/*
 * Links native code to PortImpl in both directions. Native callers use the lower-case methods to
 * set up the account, go online and handle calls. PortImpl events come back through the
 * VoiceChatEvent callbacks, which forward them to matching native methods.
 */
package com.lormerex.android.voip;

public class SIPClient implements VoiceChatEvent {
	
	public SIPClient(PortImpl port) {
		
		mPortImpl = port;
		
		// Registers as the event listener before the native side is set up, so events reach this
		// object.
		mPortImpl.SetVoiceChatEvent(this);
		
		Initialize();
	}
	
	/**
	 * The display name is set to the user name.
	 */
	public void setinfo(String name, String pwd, String server, int port, int trans) {
		
		mPortImpl.SetUserName(name);
		mPortImpl.SetUserPwd(pwd);
		mPortImpl.SetSipServer(server);
		mPortImpl.SetSipPort(port);
		mPortImpl.SetUserDisplayName(name);
	}
	
	public void online(boolean status) {
		
		mOnline = status;
		
		// Online's return code is not used here; failures reach native code through
		// onOnlineFailure.
		if (mOnline) { mPortImpl.Online(); }
		
		else { mPortImpl.Offline(); }
	}
	
	public void dialTo(String to, int lineNo) {
		
		mPortImpl.DialTo(to,true,lineNo);					
	}
	
	public void dial() {
		
		mPortImpl.DialTo("101",true,0);					
	}
	
	public void answer(boolean result) {
		
		if (result) { mPortImpl.Answer(); }
		
		else { mPortImpl.Reject(); }
	}
	
	public void hangup(boolean flag) {
		
		mPortImpl.HangUp();
	}
	
	public void mute(boolean isMuteOn) {
		
		mPortImpl.Mute(isMuteOn);
	}
	
	public void loudspeaker(boolean flag) {
		
		mPortImpl.UseLoudspeaker(flag);
	}

	public void conference(boolean flag) {
		
		mPortImpl.Conference(flag);
	}
	
	//VoiceChatEvent
	
	@Override
	public void onOnlineSuccess() {
	
		OnlineSuccess();
	}

	@Override
	public void onOnlineFailure(eOnlineFailure errored) {
		
		// The failure enum is passed to native code as its int value.
		OnlineFailure(errored.getValue());
	}

	@Override
	public void onInviteRinging() {
		
		InviteRinging();	
	}

	@Override
	public void onInviteIncoming(String caller) {
		
		InviteIncoming(caller);
	}

	@Override
	public void onInviteClosed() {
		
		InviteClosed();		
	}

	@Override
	public void onInviteConnected() {
		InviteConnected();
		
	}

	@Override
	public void onInviteFailure() {
		InviteFailure();
	}
	
	private native int Initialize();
	
	private native void OnlineSuccess();
	
	private native void OnlineFailure(int reason);
	
	private native void InviteRinging();
	
	private native void InviteIncoming(String caller);
	
	private native void InviteAnswered();
	
	private native void InviteClosed();
	
	private native void InviteConnected();
	
	private native void InviteFailure();
	
	private PortImpl mPortImpl;
	private boolean mOnline;
	
	
}
