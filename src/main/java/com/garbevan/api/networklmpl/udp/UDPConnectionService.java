/*
 * Owns the single UDP socket and passes its events to named listeners. The socket calls onReceive,
 * which sends packets from server addresses to every listener's onReceiveFromServer and packets
 * that FireWall allows to onReceiveFromPeer, and drops the rest with a log line. onFaild passes
 * socket errors to every listener's onError. Listeners write back through the UDPConnection
 * methods, all on the same socket, and get onAvailable at registration if the service is already
 * available. Construction also starts a lookup thread that runs ServerConnectTask.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.HandlerThread;

import com.garbevan.api.networklmpl.udp.lib.AsyncUdpSocket;
import com.garbevan.api.networklmpl.udp.lib.AsyncUdpSocketListener;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class UDPConnectionService implements UDPConnection, AsyncUdpSocketListener {
	/**
	 * Jabs leave with a hop limit of 3, so routers discard them after three hops.
	 */
	private final int PUNCH_JAB_TTL = 3;

	private static UDPConnectionService connectionService;

	private Runnable referenceServerIP = new ServerConnectTask(this);

	public AsyncUdpSocket socket;

	/**
	 * Maps each listener name to its ListenerEntry; registering a name again replaces the earlier
	 * entry.
	 */
	HashMap table;
	String serverIPv4;
	int serverPort;

	// IPAddress binded
	String bindedIPv4;
	int bindedPort;
	Handler lookupHandler;

	public static synchronized UDPConnectionService getInstance() {
		if (UDPConnectionService.connectionService == null) {
			UDPConnectionService.connectionService = new UDPConnectionService();
		}
		return UDPConnectionService.connectionService;
	}

	boolean available;

	private UDPConnectionService() {
		this.socket = new AsyncUdpSocket(this);
		this.table = new HashMap();
		// The server lookup resolves a host name and sends, which the main thread may not do, so
		// it runs and retries on a thread of its own, posted there at construction.
		HandlerThread lookupThread = new HandlerThread("UDPConnectionService");
		lookupThread.start();
		lookupHandler = new Handler(lookupThread.getLooper());
		lookupHandler.post(referenceServerIP);
	}

	final String getLocalAddress() {
		// falls back to the last address seen when no usable IPv4 address is found
		String selectAddress = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface == null) continue;

				PNLog.i(LogFilter.RAW_NETWORK, "Network I/F: " + networkInterface.getName());

				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				if (addresses == null) continue;

				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					String ip = address.getHostAddress();
					selectAddress = ip;
					// The "::1" substring test also catches other IPv6 text containing it; such
					// addresses are logged as loopback and never chosen.
					if (ip.equals("127.0.0.1") || ip.contains("::1")) {
						PNLog.w(LogFilter.RAW_NETWORK, "LoopBack Address... " + networkInterface.getName() + ":" + ip);
					} else {
						if (ip.equals("0.0.0.0")) {
							PNLog.w(LogFilter.RAW_NETWORK, "Invalid Address... " + networkInterface.getName() + ":" + ip);
							continue;
						} else if (ip.contains(":")) {
							PNLog.w(LogFilter.RAW_NETWORK, "Invalid Address... " + networkInterface.getName() + ":" + ip);
							continue;
						}
						PNLog.i(LogFilter.RAW_NETWORK, "Choose:" + networkInterface.getName() + ":" + ip);
						return ip;
					}
				}
			}
		} catch (SocketException e) {
			PNLog.e(LogFilter.RAW_NETWORK, e);
		}

		if (selectAddress != null) {
			PNLog.i(LogFilter.RAW_NETWORK, "Choose:" + selectAddress);
		}
		return selectAddress;
	}

	// インターフェイス UDPConnection
	public synchronized String getLocalIPv4() {
		PNLog.i(LogFilter.RAW_NETWORK, "UDPConnectionService::getLocalIPv4()");
		// Returns the value held in bindedIPv4, not a fresh interface scan; it stays null until
		// something assigns it.
		return bindedIPv4;
	}

	public synchronized int getLocalPort() {
		PNLog.i(LogFilter.RAW_NETWORK, "UDPConnectionService::getLocalPort()");
		return bindedPort;
	}

	public boolean isAvailable() {
		return available;
	}

	@Override
	public void onFaild(Exception exp, AsyncUdpSocket socket) {
		PNLog.i(LogFilter.RAW_NETWORK, "UDPConnectionService::onFaild(Exception exp, AsyncUdpSocket socket)");
		for (Iterator i = table.values().iterator(); i.hasNext();) {
			ListenerEntry entry = (ListenerEntry) i.next();
			entry.listener.onError(exp);
		}
	}

	@Override
	public void onReceive(UDPPacket packet, AsyncUdpSocket socket) {
		try {
			String serverip = packet.ipv4;
			// Server traffic is recognised by source IP alone, before the per-port allow check
			// that peer traffic must pass.
			boolean server = FireWall.isServerIP(serverip);
			PNLog.d(LogFilter.RAW_NETWORK, "Received UDP Packet from " + packet.ipv4 + ":" + packet.port);
			if (server) {
				Iterator i = table.values().iterator();
				while (i.hasNext()) {
					ListenerEntry entry = (ListenerEntry) i.next();
					entry.listener.onReceiveFromServer(packet, this);
				}
			} else {
				boolean isAllowedAddress = FireWall.isAllowedAddress(packet.ipv4, packet.port);
				if (isAllowedAddress) {
					Iterator i = table.values().iterator();
					while (i.hasNext()) {
						ListenerEntry entry = (ListenerEntry) i.next();
						entry.listener.onReceiveFromPeer(packet, this);
					}
				} else {
					PNLog.e(LogFilter.RAW_NETWORK, "Invalid packet. Not allowed and port " + packet.ipv4 + ":" + packet.port);

				}
			}
		} catch (Throwable t) {
			PNLog.e(LogFilter.RAW_NETWORK, t);
		}
	}

	public synchronized void registerListener(String name, UDPConnectionServiceListener listener) {
		ListenerEntry entry;
		entry = new ListenerEntry();
		entry.listener = listener;
		table.put(name, entry);
		// A listener registered before the service is available gets no onAvailable here, and
		// entry.notified is left untouched.
		if (available) {
			entry.notified = true;
			entry.listener.onAvailable(this);
		}

	}

	// インターフェイス UDPConnection
	public synchronized void sendDataToPeer(UDPPacket packet) {
		PNLog.i(LogFilter.RAW_NETWORK, "UDPConnectionService::sendDataToPeer. " + packet.ipv4 + ":" + packet.port + "(len:" + packet.data.length + ")");
		// A missing host or a zero port is only logged; the send still goes to the socket.
		if (packet.ipv4 == null || packet.ipv4.length() == 0 || packet.port == 0) {
			PNLog.e(LogFilter.RAW_NETWORK, "To ->" + packet.ipv4 + ":" + packet.port);
		}
		socket.send(packet.data, packet.ipv4, packet.port);

	}

	// インターフェイス UDPConnection
	public synchronized void sendJab(UDPPacket packet) {
		PNLog.i(LogFilter.RAW_NETWORK, "sendJab. " + packet.ipv4 + ":" + packet.port + "(len:" + packet.data.length + ")");
		if (packet.ipv4 == null || packet.ipv4.length() == 0 || packet.port == 0) {
			PNLog.e(LogFilter.RAW_NETWORK, "To ->" + packet.ipv4 + ":" + packet.port);
		}
		socket.send(packet.data, packet.ipv4, packet.port, PUNCH_JAB_TTL);
	}

	// インターフェイス UDPConnection
	public synchronized void sendMessageToServer(String message) {
		PNLog.i(LogFilter.RAW_NETWORK, "UDPConnectionService::sendMessageToServer(" + message + ")");
		// Encodes with the platform default charset and sends to the server address held in
		// serverIPv4 and serverPort.
		socket.send(message.getBytes(), serverIPv4, serverPort);
	}

	/**
	 * Unlike sendMessageToServer, this takes an explicit destination and TTL and does not lock the
	 * service; NATChecker uses it to echo acks to their source.
	 */
	public void sendPacketToServer(String message, String host, int port, int ttl) {
		socket.send(message.getBytes(), host, port, ttl);
	}

	public UDPConnectionServiceListener unregisterListener(String name) {
		ListenerEntry entry;
		entry = (ListenerEntry) table.get(name);
		if (entry != null) {
			// While the service is not available, the entry stays registered and null is returned,
			// the same as for an unknown name.
			if (available) {
				table.remove(name);
				return entry.listener;
			}
		}
		return null;
	}

}
