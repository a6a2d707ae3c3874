/*
 * Tests UDP matching code against a fake UDPConnection that keeps the last message sent to the
 * server in mSent and every packet sent to a peer in mToPeers. report builds a fresh controller
 * and pairing, then sends a pair report, which sent parses. The send test checks how peers are
 * chosen by address and port, and the last test uses the real connection service against the
 * StandIn server.
 */
package com.garbevan.api.networklmpl.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.Config;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.Session;
import com.garbevan.StandIn;
import com.garbevan.User;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UDPControllerTest {
	/**
	 * Holds only the latest server message, so each report overwrites the previous one.
	 */
	private String mSent;
	private final List<UDPPacket> mToPeers = new ArrayList<UDPPacket>();

	private final UDPConnection mConnection = new UDPConnection() {
		public String getLocalIPv4() { return "127.0.0.1"; }
		public int getLocalPort() { return 6000; }
		public void sendDataToPeer(UDPPacket packet) { mToPeers.add(packet); }
		public void sendJab(UDPPacket packet) {}
		public void sendMessageToServer(String message) { mSent = message; }
	};

	/** Sends the pair report for a peer whose punch requests came back after the given round trips. */
	private Peer report(long... rttsMs) {
		UDPController controller = new UDPController(new Config(RuntimeEnvironment.getApplication(), "k", "s", "t", null));
		controller.setCurrentRoom(new Room());
		Pairing pairing = new Pairing();
		pairing.peer = new Peer().setUser(new User());
		pairing.peer.setAddress("127.0.0.3");
		pairing.peer.setUdpPort(7000);
		pairing.pairingID = "p1";
		// Saved round trips are in milliseconds; the report averages them.
		for (long rtt : rttsMs) pairing.peer.getSavedRtts().add(rtt);
		controller.sendReportToUDPServer(pairing, mConnection, new Handler(Looper.getMainLooper()));
		return pairing.peer;
	}

	private JSONObject sent() throws Exception {
		assertTrue(mSent.startsWith("pair.report "));
		// The prefix "pair.report " is 12 characters long, so the JSON starts at index 12.
		return new JSONObject(mSent.substring(12));
	}

	/** The report averages the round trips (the reliable connector takes them in seconds); none at all, or too slow, fails. */
	@Test
	public void pairReport() throws Exception {
		// The round trips of 20 ms and 40 ms average to 30 ms, which is 0.03 s; the report and the
		// peer's reliable connector (its rtt and rto) all get 0.03.
		Peer peer = report(20, 40);
		assertEquals("ok", sent().getString("status"));
		assertEquals(0.03, sent().getDouble("rtt"), 1e-9);
		assertEquals("127.0.0.3:7000", sent().getString("with"));
		assertEquals(0.03, peer.getReliableConnector().rtt, 1e-9);
		assertEquals(0.03, peer.getReliableConnector().rto, 1e-9);
		// With no saved round trips the report is "ng".
		report();
		assertEquals("ng", sent().getString("status"));
		// A single 900 ms round trip is too slow, and the report is also "ng".
		report(900);
		assertEquals("ng", sent().getString("status"));
	}

	/** Two players behind one NAT share the public address: only self (address and port) is skipped. */
	@Test
	public void sendReachesAPeerOnSelfsAddress() throws Exception {
		GameSessionImpl session = new GameSessionImpl();
		session.onAvailable(mConnection);
		Peer self = new Peer().setUser(new User()).setAddress("127.0.0.2").setUdpPort(6000);
		Peer mate = new Peer().setUser(new User()).setAddress("127.0.0.2").setUdpPort(6001);
		UDPController.setSelfPeer(self);
		assertTrue(session.send("hi".getBytes(), Arrays.asList(self, mate), Session.ConnectionType.Unreliable));
		assertEquals(1, mToPeers.size());
		// Only the mate on port 6001 receives a packet; self is skipped by its address and port
		// together.
		assertEquals(6001, mToPeers.get(0).port);
	}

	/** The server lookup ends before any listener registers: one registered later still hears the server. */
	@Test
	public void serverReachesAListenerRegisteredAfterTheLookup() throws Exception {
		StandIn.start();
		UDPConnectionService service = UDPConnectionService.getInstance();
		// Waits until the service has finished finding the server, before any listener is
		// registered.
		StandIn.await(service::isAvailable);
		final List<String> fromServer = Collections.synchronizedList(new ArrayList<String>());
		service.registerListener("late", new UDPConnectionServiceListener() {
			public void onAvailable(UDPConnection connection) {}
			public void onError(Exception e) {}
			public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) {}
			public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) { fromServer.add(new String(packet.data, 0, packet.length)); }
		});
		// A pair start for an unknown user makes the server answer pair.fail, and the late
		// listener must hear that answer exactly once.
		service.sendMessageToServer("pair.start nobody nobody");
		StandIn.await(() -> !fromServer.isEmpty());
		assertTrue(fromServer.toString(), fromServer.size() == 1 && fromServer.get(0).contains("pair.fail"));
	}
}
