/*
 * Packet types carried as the first byte of each packet; valueOf(int) maps that number back by a
 * linear scan and returns null when no constant matches.
 */
package com.garbevan.api.networklmpl.bluetooth;

/**
 * BluetoothSocketのパケットタイプを表すenumです。
 *
 */
public enum PacketType {
	TYPE_DATA(0),
	TYPE_SYNC(1),
	TYPE_SYNC_ACK(2),
	TYPE_JOIN(3),
	TYPE_JOIN_ACK(4),
	TYPE_LEAVE(5),
	TYPE_HOST_LEAVE(6),
	TYPE_UPDATE_LIST(7),
	TYPE_PAIR(8),
	TYPE_PAIR_ACK(9),
	TYPE_PING(10),
	;

	private int intValue;

	PacketType(int intValue) {
		this.intValue = intValue;
	}

	public static PacketType valueOf(int intValue) {
		PacketType[] values = values();
		for (PacketType val : values) {
			if (val.getIntValue() == intValue) {
				return val;
			}
		}
		return null;
	}

	public final int getIntValue() {
		return this.intValue;
	}
}
