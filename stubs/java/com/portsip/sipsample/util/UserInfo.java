// Stand-in for the PortSIP sample's util class (not served by the package registries here): the
// account that PortImpl sets and hands to the SDK.
package com.portsip.sipsample.util;

public class UserInfo {

    private String mUserName;
    private String mUserPwd;
    private String mSipServer;
    private int mSipPort;
    private String mUserDomain;
    private String mAuthName;
    private String mUserDisplayName;
    private int mTransType;
    private String mStunServer;
    private int mStunPort;

    /** An account can go online once it has a user name, a password and a SIP server. */
    public boolean isAvailable() {
        return !isEmpty(mUserName) && !isEmpty(mUserPwd) && !isEmpty(mSipServer);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserPassword() {
        return mUserPwd;
    }

    public void setUserPwd(String userPwd) {
        mUserPwd = userPwd;
    }

    public String getSipServer() {
        return mSipServer;
    }

    public void setSipServer(String sipServer) {
        mSipServer = sipServer;
    }

    public int getSipPort() {
        return mSipPort;
    }

    public void setSipPort(int sipPort) {
        mSipPort = sipPort;
    }

    public String getUserdomain() {
        return mUserDomain;
    }

    public void setUserDomain(String userDomain) {
        mUserDomain = userDomain;
    }

    public String getAuthName() {
        return mAuthName;
    }

    public void setAuthName(String authName) {
        mAuthName = authName;
    }

    public String getUserDisplayName() {
        return mUserDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        mUserDisplayName = userDisplayName;
    }

    public int getTransType() {
        return mTransType;
    }

    public void setTranType(int transType) {
        mTransType = transType;
    }

    public String getStunServer() {
        return mStunServer;
    }

    public int getStunPort() {
        return mStunPort;
    }
}
