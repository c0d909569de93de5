/*
 * Wraps the PortSIP SDK for voice calls over the eight lines that the loops below walk, and shares
 * line state with a PortEvent object that also owns the SDK instance. Setters fill a UserInfo
 * record. Online then starts the SDK, applies the license, sets up the user and registers with the
 * server, and each failure is reported through SIPClient.onOnlineFailure. DialTo, HangUp and
 * Reject act on the line picked by mCurrentLineNo. Offline ends every call and deletes the call
 * manager that Online created.
 */
package com.lormerex.android.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.portsip.PortSipSdk;
import com.portsip.sipsample.util.Line;
import com.portsip.sipsample.util.Session;
import com.portsip.sipsample.util.SettingConfig;
import com.portsip.sipsample.util.UserInfo;

import java.util.Random;

public class PortImpl {
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};	

	Context mContext;	
	PortEvent mPortSIPEvent;	
	PortSipSdk mPortSIPSdk;
	
	private SIPClient mSIPClient;
	
	String mLicenseKey = "YOUR_PORTSIP_LICENSE_KEY";
	
	/**
	 * Field initializers declared at the bottom of the class run before this body, so the values
	 * set here are kept.
	 */
	public PortImpl(Context c) {
		mContext = c;
		mPortSIPEvent = new PortEvent(mContext);	
		mPortSIPSdk = mPortSIPEvent.getPortSIPSDK();
		mLines = mPortSIPEvent.getLines();		
		mCurrentLineNo = 0;
		// mUserInfo must exist before the setters below write into it.
		mUserInfo = new UserInfo();
		
		SetSipServer("");
		// 5060 is the standard SIP port.
		SetSipPort(5060);		
		SetUserDomain("");
		SetAuthName("");
		SetTransType(0);
		SetSRTPType(0);
		
		// Built last because the SIPClient constructor registers itself as the event listener and
		// calls its native Initialize.
		mSIPClient = new SIPClient(this);
	}
	
	static {
	    // Loads the native library when the class is first used, before any PortImpl is built and
	    // so before SIPClient calls its native methods.
	    System.loadLibrary("EONVoIP");
	}
	
	public void SetVoiceChatEvent(VoiceChatEvent vce) {
		mPortSIPEvent.SetVoiceChatEvent(vce);
	}
	
	public void SetUserName(String name) {
		mUserInfo.setUserName(name);
	}
	
	public void SetUserPwd(String pwd) {
		mUserInfo.setUserPwd(pwd);
	}
	
	public void SetSipServer(String sipserver) {
		mUserInfo.setSipServer(sipserver);
	}
	
	public void SetSipPort(int sipport) {
		mUserInfo.setSipPort(sipport);
	}
	
	public void SetUserDomain(String domain) {
		mUserInfo.setUserDomain(domain);
	}
	
	public void SetAuthName(String authname) {
		mUserInfo.setAuthName(authname);
	}
	
	public void SetUserDisplayName(String displayname) {
		mUserInfo.setUserDisplayName(displayname);
	}
	
	/**
	 * The stored values are only used by the next Online call; the defaults are 40 and 1.
	 */
	public void SetResigerTime(int ExpiredTime, int RetryTime) {
		mExpireSec = ExpiredTime;
		mRetryTimes = RetryTime;
	}
	
	private void SetSRTPType(int Type) {
		int type = 0;
		// Values other than 0, 1 and 2 fall through and leave type at 0.
		switch (Type) {
		case 0:
			type = 0;
			break;

		case 1:
			type = 1;
			break;

		case 2:
			type = 2;
			break;
		}
		SettingConfig.setSrtpType(mContext, type, mPortSIPSdk);
	}
	
	private void SetTransType(int Type) {
		mUserInfo.setTranType(Type);
		int transType = 0;
		// Values outside 0 to 3 leave transType at 0, though UserInfo keeps the raw value.
		switch (Type) {
		case 0:
			transType = 0;
			break;
		case 1:
			transType = 1;
			break;
		case 2:
			transType = 2;
			break;
		case 3:
			transType = 3;
			break;
		}
		SettingConfig.setTransType(mContext, transType);
	}
	
	/**
	 * Returns 0 on success, an SDK error code if initialize or setUser fails, or -1 when the user
	 * info is incomplete, the license is refused or no local IP is found.
	 */
	private int SetUserInfo() {
		String strLocalIP;
		mLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + '/';

		if (mUserInfo.isAvailable()) {
			mPortSIPSdk.CreateCallManager(mContext.getApplicationContext());

			int nRet = mPortSIPSdk.initialize(mUserInfo.getTransType(), -1, mLogPath,
					8, "EON-PortSIP for Android/v11.2.3", 0, 0);
			if (nRet != 0) {
				mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.SDKFalse);
				return nRet;
			}

			nRet = mPortSIPSdk.setLicenseKey(mLicenseKey);
			// Only -60086 stops the setup; -60087 and any other result carry on.
			if (nRet == -60087) {
				// Trial license key: carry on.
			} else if (nRet == -60086) {
				// Wrong license key.
				mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.LicenseFalse);
				return -1;
			}
			strLocalIP = mPortSIPEvent.getLocalIP(false);
			if (strLocalIP == null) {
				mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.LocalIPFalse);
				Log.d("Network", "Can't get IP from your device. Please check network connection via WiFi or 3G/4G");
				return -1;
			} else {
				strLocalIP = "0.0.0.0";
			}
			int nRandomStartPort = 5060;
			Random random = new Random();
			// Picks a local SIP port from 5060 up to 5060 + 4939 = 9999.
			nRandomStartPort = nRandomStartPort + random.nextInt(4940);
			nRet = mPortSIPSdk.setUser(mUserInfo.getUserName(), mUserInfo.getUserDisplayName(),
					mUserInfo.getAuthName(), mUserInfo.getUserPassword(), strLocalIP, nRandomStartPort,
					mUserInfo.getUserdomain(), mUserInfo.getSipServer(), mUserInfo.getSipPort(),
					mUserInfo.getStunServer(), mUserInfo.getStunPort(), null, 5060);
			if (nRet != 0) {
				mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.SetuserFalse);
				return nRet;
			}
			SettingConfig.setAVArguments(mContext, mPortSIPSdk);
			return 0;
		}
		return -1;
	}
	
	/**
	 * Server registration is only tried after SetUserInfo returns 0; the SDK result comes back
	 * unchanged.
	 */
	public int Online() {
		int nRet = SetUserInfo();
		if (nRet == 0) {
			nRet = mPortSIPSdk.registerServer(mExpireSec, mRetryTimes);
			if (nRet != 0) {
				mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.ServerFalse);
			}
		}
		return nRet;
	}
	
	public void Offline() {
		Line[] mLines = mPortSIPEvent.getLines();
		// An incoming call that has not been answered is rejected with SIP 486 (Busy Here); an
		// active call is hung up. Each line is then reset.
		for (int i = 0; i < 8; i++) {
			if (mLines[i].getRecvCallState()) {
				mPortSIPSdk.rejectCall(mLines[i].getSessionId(), 486);
			} else if (mLines[i].getSessionState()) {
				mPortSIPSdk.hangUp(mLines[i].getSessionId());
			}
			mLines[i].reset();
		}
		mPortSIPEvent.setOnlineState(false);
		mPortSIPSdk.unRegisterServer();
		mPortSIPSdk.DeleteCallManager();	
	}
	
	/**
	 * mCurrentLineNo changes even if one of the checks below ends the dial early, so HangUp and
	 * Reject then act on this line.
	 */
	public void DialTo(String sipUri, boolean meeting, int LineNo) {		
		mCurrentLineNo = LineNo;
		Session currentLine = mPortSIPEvent.findSessionByIndex(mCurrentLineNo);

		// An incoming call on this line is still waiting to be answered.
		if (currentLine.getRecvCallState()) {
			return;
		}
		// The line is busy or calling
		if (currentLine.getSessionState()) {			
			return;
		}
		// Check if any codec was removed.
		if (mPortSIPSdk.isAudioCodecEmpty()) {
			return;
		}
		long hsession = mPortSIPSdk.call(sipUri, meeting, false);
		// The SDK returns a session id greater than 0 on success; only then is the line marked
		// busy and made current.
		if (hsession > 0) {
			currentLine.setSessionId(hsession);
			currentLine.setSessionState(true);
			currentLine.setVideoState(false);
			mPortSIPEvent.setCurrentLine(mLines[mCurrentLineNo]);
		}
	}
	
	public void HangUp() {
		Session sessionTmp = mPortSIPEvent.findSessionByIndex(mCurrentLineNo);		
		// If the current line has an incoming call waiting, only that call is rejected. Otherwise
		// every call on all eight lines is ended.
		if (sessionTmp.getRecvCallState()) // Reject the call
		{
			mPortSIPSdk.rejectCall(sessionTmp.getSessionId(), 486);
			sessionTmp.reset();			
		} 
		else 					
		{				
			Line[] mLines = mPortSIPEvent.getLines();
			for (int i = 0; i < 8; i++) {
				if (mLines[i].getRecvCallState()) {		
					mPortSIPSdk.rejectCall(mLines[i].getSessionId(), 486);					
				} else if (mLines[i].getSessionState()) {
					mPortSIPSdk.hangUp(mLines[i].getSessionId());
				}
				mLines[i].reset();			
			}
		}
	}
	
	public void Answer() {	    
	    
		if (mPortSIPEvent.isOnline()) {
			boolean bHasVideo = false; 
			Line[] mLines = mPortSIPEvent.getLines();
			// Every line with a waiting incoming call is answered, with audio only.
			for (int i = 0; i < 8; i++) {
				if (mLines[i].getRecvCallState()) {
					mLines[i].setSessionState(true);
					mLines[i].setRecvCallState(false);
					
					long sessionId = mLines[i].getSessionId();
					
					int nRet = mPortSIPSdk.answerCall(sessionId, bHasVideo);
					if (nRet == 0) {
						if (mPortSIPEvent.isConference()) {
							mPortSIPSdk.joinToConference(sessionId);
							// The session state was set to true just above, so in conference mode
							// a joined call is always taken off hold.
							if (mLines[i].getSessionState()) {
								mPortSIPSdk.unHold(sessionId);
								mLines[i].setHoldState(false);
							}
						}
					} else {
						// If answerCall fails, the line is reset so it can take a new call.
						mLines[i].reset();
					}		
				}	
			}
		}		
	}
	
	public void Reject() {
		Line sessionTmp = mPortSIPEvent.findSessionByIndex(mCurrentLineNo);
		if (sessionTmp.getRecvCallState()) {
			sessionTmp.setRecvCallState(false);
			mPortSIPSdk.rejectCall(sessionTmp.getSessionId(), 486);
		}
	}
	
	public void Mute(boolean mute) {	    
		mPortSIPSdk.muteMicrophone(mute);			
	}
	
	public void UseLoudspeaker(boolean value) {	    
		mPortSIPSdk.setLoudspeakerStatus(value);
	}
	
	public void Conference(boolean start) {		
		if (mPortSIPEvent.isOnline()) {			
			if(!start)
			{
				mPortSIPEvent.setConfrenceMode(false);	
				Line[] mLines = mPortSIPEvent.getLines();				
				for (int i = 0;i< 8;i++)
				{					
					// Leaving a conference puts every active call except the current line on hold
					// before the conference is destroyed.
					if(mLines[i].getSessionState() && !mLines[i].getHoldState() && i != mCurrentLineNo)
					{
						mPortSIPSdk.hold(mLines[i].getSessionId());
						mLines[i].setHoldState(true);
					}
				}	
				mPortSIPSdk.destroyConference();				 				
			}
			else
			{
				int ret = mPortSIPSdk.createConference(null, 0, 0, false);
				if (ret == 0) {
					Line[] mLines = mPortSIPEvent.getLines();				
					for (int i = 0;i< 8;i++)
					{					
						// Held calls are taken off hold before joining, so each active line ends
						// up in the conference unheld.
						if(mLines[i].getSessionState())
						{
							if(mLines[i].getHoldState())
							{
								mPortSIPSdk.unHold(mLines[i].getSessionId());
							}
							mPortSIPSdk.joinToConference(mLines[i].getSessionId());
							mLines[i].setHoldState(false);
						}
					}
					mPortSIPEvent.setConfrenceMode(true);		
				}
				else
				{
					// If createConference fails, conference mode is turned off.
					mPortSIPEvent.setConfrenceMode(false);	
				}
			}			
		}
	}
	
	UserInfo	mUserInfo;
	int 		mCurrentLineNo = 0;
	String		mLogPath 	= null;
	Line[]		mLines 		= null;
	int 		mExpireSec	= 40;
	int 		mRetryTimes	= 1;
	
}
