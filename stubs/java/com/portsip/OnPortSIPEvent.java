// Stand-in for the PortSIP SDK (not served by the package registries here): the events that the
// SDK raises for a SIP session, as PortEvent handles them. The stand-in raises none of its own.
package com.portsip;

public interface OnPortSIPEvent {

    void onRegisterSuccess();

    void onRegisterFailure();

    void onInviteIncoming(long sessionId, String caller);

    void onInviteRinging(long sessionId);

    void onInviteConnected(long sessionId);

    void onInviteFailure(long sessionId);

    void onInviteClosed(long sessionId);
}
