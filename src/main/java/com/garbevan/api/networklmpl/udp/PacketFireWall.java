/*
 * Keeps a process-wide allow list for UDP sources in two maps of Integer flags, guarded by the
 * singleton's own monitor. The dynamic table is keyed by "ip:port" and the fixed table by bare ip.
 * A source passes when either table holds a nonzero flag for it.
 */
package com.garbevan.api.networklmpl.udp;

import java.util.HashMap;
import java.util.Map;

public class PacketFireWall {

	private Map mDynamicIptables;
	private Map mFixedIptables;
	private static PacketFireWall mPacketFireWall;

	private static final boolean PACKET_FIREWALL_FUNCTION = true;

	/**
	 * Returns the live dynamic map itself, so entries that callers put there are exactly what
	 * isIPv4Allowed reads.
	 */
	public static Map getDynamicIptables() {
		return getInstance().mDynamicIptables;
	}

	public static PacketFireWall getInstance() {
		return getPacketFireWall();
	}

	private static synchronized PacketFireWall getPacketFireWall() {
		if (null == mPacketFireWall) {
			mPacketFireWall = new PacketFireWall();
			mPacketFireWall.mDynamicIptables = new HashMap();
			mPacketFireWall.mFixedIptables = new HashMap();
		}
		return mPacketFireWall;
	}

	public static boolean isIPv4Allowed(String ipv4, int port) {
		if (PACKET_FIREWALL_FUNCTION) {
			PacketFireWall packetFireWall = getInstance();
			int flag;
			synchronized(packetFireWall) {
				// A missing key counts as 0, so an absent entry and one stored as 0 both fail;
				// e.g. ("h", 5000) checks "h:5000" first, then "h" in the fixed table.
				flag = packetFireWall.mDynamicIptables.containsKey(formatKey(ipv4, port))
						? ((Integer) packetFireWall.mDynamicIptables.get(formatKey(ipv4, port))).intValue() : 0;
				if (flag != 0) return true;
				flag = packetFireWall.mFixedIptables.containsKey(ipv4)
						? ((Integer)packetFireWall.mFixedIptables.get(ipv4)).intValue() : 0;
			}

			return flag != 0;

		} else {
			return true;
		}


	}

	/**
	 * Only the fixed table decides this, so a per-port dynamic entry never marks a server.
	 */
	public static boolean isServerAddress(String ipv4) {
		PacketFireWall packetFireWall = getInstance();
		int flag;
		synchronized(packetFireWall) {
			flag = packetFireWall.mFixedIptables.containsKey(ipv4)
					? ((Integer)packetFireWall.mFixedIptables.get(ipv4)).intValue() : 0;
		}
		return flag != 0;
	}

	public static void removeIPv4(String ipv4, int port) {
		if (PACKET_FIREWALL_FUNCTION) {
			PacketFireWall packetFireWall = getInstance();
			synchronized(packetFireWall) {
				if (ipv4 != null)
					packetFireWall.mDynamicIptables.remove(formatKey(ipv4, port));
			}
		}
	}

	private static String formatKey(String ipv4, int port) {
		return String.format("%s:%d", new Object[] { ipv4, Integer.valueOf(port) });
	}
}
