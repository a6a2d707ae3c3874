/*
 * Runs the client side of a server-driven NAT probe and records the result. startNatCheck sends a
 * start message with the bound local address and a session id, or posts a restart task one second
 * later while onAvailable has not yet supplied a connection. Server replies reach
 * onReceiveFromServer as JSON, and their "do" field picks the step. An ack reply records this
 * device's public address once and is echoed back, a symmetric request reports that address to the
 * server, and done stores the verdict in the shared natType.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.Peer;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NATChecker implements UDPConnectionServiceListener {

	private static final String PUNCH_MESSAGE_STUN_START     = "stun.start";
	private static final String PUNCH_MESSAGE_STUN_SYMMETRIC = "stun.symmetric";
	private static final String PUNCH_MESSAGE_STUN_ACK       = "stun.ack";
	private static final String PUNCH_MESSAGE_STUN_DONE      = "stun.done";
	
	private static final String PUNCH_MESSAGE_TAG_DO     = "do";
	private static final String PUNCH_MESSAGE_TAG_YOU    = "you";
	private static final String PUNCH_MESSAGE_TAG_VERDICT= "verdict";
	
	/**
	 * Shared by all instances and held as a name string: it starts as UNCHECKED, then becomes the
	 * server's verdict, or UNKNOWN when a done message carries no verdict.
	 */
	public static String natType = NatType.UNCHECKED.name();

	private final static int STUN_DEFAULT_PACKET_TTL = 64;

	/**
	 * Public host and port as the server saw them, set from the first valid ack and reused in
	 * symmetric replies, so a symmetric request that comes before any ack sends "null:0".
	 */
	private String mNatHost;
	private int mNatPort;

	private UDPConnection udpService;


	@Override
	public void onAvailable(UDPConnection connection) {
		PNLog.i(LogFilter.NAT, "onAvailable");
		udpService = connection;
	}

	@Override
	public void onError(Exception e) {
		PNLog.e(LogFilter.NAT, "onError(" + e + ")");
	}

	@Override
	public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) {

	}

	@Override
	public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) {


		JSONObject json = null;
		try {
			// A packet that does not parse as JSON leaves json null and is ignored below.
			json = new JSONObject(new String(packet.data, "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (json == null || !JSONUtil.isStatusOK(json)) {
			return;
		}

		String cmd = json.optString(PUNCH_MESSAGE_TAG_DO, null);

		String message;
		if (cmd != null) {
			if (cmd.equals(PUNCH_MESSAGE_STUN_ACK)) {
				if (null == mNatHost) {
					// The reply names our address as "host:port", e.g. "h:4500" gives host "h" and
					// port 4500; a missing field gives "", which splits into one part and triggers
					// a fresh start instead.
					String you = json.optString(PUNCH_MESSAGE_TAG_YOU, "");
					final String host_port[] = you.split(":");
					if (host_port.length <= 1) {
						PNLog.w(LogFilter.NAT, "Host and Port is invalid.");
						startNatCheck(GarbevanCore.getInstance().getSessionID());
						return;
					}
					mNatHost = host_port[0];
					mNatPort = Integer.parseInt(host_port[1]);

					Peer self = new Peer().setUser(GarbevanController.getInstance().getCurrentUser());
					self.setAddress(mNatHost);
					self.setUdpPort(mNatPort);

					UDPController.setSelfPeer(self);
					PNLog.i(LogFilter.NAT, "stun.ack(host:" + self.getAddress() + ", port:" + self.getUdpPort() + ")");
				}
				// Every ack is echoed, including those after the address is known, and the echo
				// goes to the packet's own source rather than the configured server, with a TTL of
				// 64.
				UDPConnectionService.getInstance().sendPacketToServer(PUNCH_MESSAGE_STUN_ACK, packet.ipv4, packet.port, STUN_DEFAULT_PACKET_TTL);
			} else if (cmd.equals(PUNCH_MESSAGE_STUN_SYMMETRIC)) {

				message = String.format("%s %s:%d", PUNCH_MESSAGE_STUN_SYMMETRIC, mNatHost, mNatPort);

				udpService.sendMessageToServer(message);
			} else if (cmd.equals(PUNCH_MESSAGE_STUN_DONE)) {
				natType = json.optString(PUNCH_MESSAGE_TAG_VERDICT, NatType.UNKNOWN.name());
				PNLog.i(LogFilter.NAT, "NAT Type : " + natType);
			}
		}
	}

	/**
	 * Returns true only when the start message was handed to the connection; false means a restart
	 * task with the same uuid is queued on a main-looper handler that is created once and reused.
	 */
	public boolean startNatCheck(String uuid) {
		boolean check = false;
		if (udpService != null) {
			String message = String.format("%s %s:%d %s", PUNCH_MESSAGE_STUN_START, udpService.getLocalIPv4(), udpService.getLocalPort(), uuid);
			udpService.sendMessageToServer(message);
			check = true;
		} else {
			// not connected yet: retry after a second on the main thread
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			handler.postDelayed(new NatCheckRestartTask(this, uuid), 1000);
			check = false;
		}
		return check;
	}
	Handler handler;
}
