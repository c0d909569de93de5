/*
 * Drives SIPClient through a new PortImpl, with the PortSipSdk from stubs, which refuses every
 * licence and reaches no network, and raises PortEvent's SIP callbacks by hand to check how the
 * Line states change. ShadowSIPClient captures the client while PortImpl initialises it and
 * records what the client reports, so setUp must build the PortImpl before it reads client. A line
 * counts as idle when it has no session, no ringing call, no hold and an id of 0.
 */
package com.lormerex.android.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.portsip.sipsample.util.Line;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSIPClient.class)
public class SIPClientTest {

    private PortEvent events;
    private Line[] lines;
    private SIPClient client;

    @Before
    public void setUp() {
        ShadowSIPClient.reports.clear();
        // Building a new PortImpl must reach SIPClient.Initialize; otherwise
        // ShadowSIPClient.client would be null or still hold the previous test's client.
        PortImpl port = new PortImpl(RuntimeEnvironment.getApplication());
        events = port.mPortSIPEvent;
        lines = events.getLines();
        client = ShadowSIPClient.client;
    }

    private static boolean idle(Line line) {
        return !line.getSessionState() && !line.getRecvCallState() && !line.getHoldState() && line.getSessionId() == 0;
    }

    @Test
    public void onlineIsRefusedByTheLicence() {
        // Without account details, online(true) reports nothing at all, neither success nor
        // failure.
        client.online(true);
        assertEquals(Collections.emptyList(), ShadowSIPClient.reports);

        // Once the account is set, the licence refusal from the stub SDK comes back as exactly one
        // online failure carrying LicenseFalse's value, and events stays offline.
        client.setinfo("alice", "secret", "sip.example.test", 5060, 0);
        client.online(true);
        assertEquals(Arrays.asList("online failure " + VoiceChatEvent.eOnlineFailure.LicenseFalse.getValue()), ShadowSIPClient.reports);
        assertFalse(events.isOnline());
    }

    @Test
    public void offlineEndsEveryLine() {
        // Registration marks the client online, the invite rings on lines[0], and dialTo places a
        // call on lines[1].
        events.onRegisterSuccess();
        events.onInviteIncoming(70, "sip:bob@example.test");
        client.dialTo("sip:carol@example.test", 1);
        assertTrue(lines[0].getRecvCallState());
        assertTrue(lines[1].getSessionState());

        // Going offline must reset every line, the ringing one and the connected one alike.
        client.online(false);
        assertFalse(events.isOnline());
        for (Line line : lines) {
            assertTrue(idle(line));
        }
    }

    @Test
    public void dialPlacesACallOnAFreeLine() {
        // The stub SDK numbers its sessions from 1, so a session id above 0 proves the call
        // reached lines[2].
        client.dialTo("sip:carol@example.test", 2);
        long session = lines[2].getSessionId();
        assertTrue(session > 0);
        assertTrue(lines[2].getSessionState());

        // Dialing a line that is already busy is refused, and its session id stays the same.
        client.dialTo("sip:dave@example.test", 2);
        assertEquals(session, lines[2].getSessionId());

        events.onInviteIncoming(80, "sip:bob@example.test");
        // A call still ringing on lines[0] blocks dialing there as well.
        client.dialTo("sip:dave@example.test", 0);
        assertFalse(lines[0].getSessionState());

        // hangup(true) ends the ringing call and frees lines[0], and dial() then places a call on
        // it.
        client.hangup(true);
        client.dial();
        assertTrue(lines[0].getSessionState());
    }

    @Test
    public void incomingCallIsAnsweredOrRejected() {
        events.onRegisterSuccess();
        events.onInviteIncoming(90, "sip:bob@example.test");
        // The order of the reports matters: online comes before the incoming caller.
        assertEquals(Arrays.asList("online", "incoming sip:bob@example.test"), ShadowSIPClient.reports);
        client.answer(false);
        assertFalse(lines[0].getRecvCallState());
        assertFalse(lines[0].getSessionState());

        // A new invite with session 91 rings on lines[0] again, since rejecting 90 freed that
        // line.
        events.onInviteIncoming(91, "sip:bob@example.test");
        assertTrue(lines[0].getRecvCallState());
        client.answer(true);
        assertTrue(lines[0].getSessionState());
        assertFalse(lines[0].getRecvCallState());

        // Closing by session id must clear everything on the line that holds session 91.
        events.onInviteClosed(91);
        assertTrue(idle(lines[0]));
    }

    @Test
    public void hangupEndsTheRingingCallElseEveryLine() {
        client.dialTo("sip:carol@example.test", 1);
        client.dialTo("sip:dave@example.test", 0);
        events.onInviteIncoming(100, "sip:bob@example.test");
        // lines[0] and lines[1] are busy, so the incoming call lands on lines[2].
        assertTrue(lines[2].getRecvCallState());

        client.dialTo("sip:erin@example.test", 2);
        // Dialing the ringing lines[2] is refused; the first hangup(true) ends only the ringing
        // call and leaves the session on lines[0].
        client.hangup(true);
        assertTrue(idle(lines[2]));
        assertTrue(lines[0].getSessionState());

        // With nothing ringing, hangup(true) ends every line.
        client.hangup(true);
        for (Line line : lines) {
            assertTrue(idle(line));
        }
    }

    @Test
    public void conferenceJoinsAndHoldsTheLines() {
        client.dialTo("sip:carol@example.test", 0);
        client.dialTo("sip:dave@example.test", 1);
        // Not registered yet, so conference(true) does not start a conference.
        client.conference(true);
        assertFalse(events.isConference());

        events.onRegisterSuccess();
        // lines[0] is put on hold first, so the assertion shows that joining the conference takes
        // it off hold.
        lines[0].setHoldState(true);
        client.conference(true);
        assertTrue(events.isConference());
        assertFalse(lines[0].getHoldState());

        // Leaving the conference puts lines[0] on hold but leaves lines[1] as it was.
        client.conference(false);
        assertFalse(events.isConference());
        assertTrue(lines[0].getHoldState());
        assertFalse(lines[1].getHoldState());
    }
}
