/*
 * Packet sent over the Bluetooth socket, made of a type, a sender address string and optional data
 * bytes. unpack writes a packet to bytes and pack reads bytes back into a packet. Both use this
 * layout: a type byte, an address length byte, the address bytes in the platform default charset,
 * then the data.
 */
package com.garbevan.api.networklmpl.bluetooth;

/**
 * BluetoothSocketのデータを転送するクラスです。
 *
 */
public class BluetoothPacket {
	private PacketType type;
	private String address;
	private byte[] data;

	private static final byte[] PING_PACKET = new byte[] { (byte) 0x0F, (byte) 0x0F, };

	/**
	 * コピーを作成します。
	 * @param packet
	 * @return
	 */
	public static BluetoothPacket duplicate(BluetoothPacket packet) {
		// Shallow copy: the new packet refers to the same data array as the original.
		BluetoothPacket newPacket = new BluetoothPacket();
		newPacket.setAddress(packet.getAddress());
		newPacket.setPacketType(packet.getPacketType());
		newPacket.setData(packet.getData());
		return newPacket;
	}

	/**
	 * 自端末のアドレスを持つハートビート用パケットを作成します。
	 * @return
	 */
	public static BluetoothPacket getHeartbeatPacket() {
		BluetoothPacket heartbeat = new BluetoothPacket();
		heartbeat.setAddress(BluetoothController.getDeviceAddress());
		heartbeat.setPacketType(PacketType.TYPE_PING);
		heartbeat.setData(PING_PACKET);
		return heartbeat;
	}

	/**
	 * アンパックします。
	 * @param buf
	 * @param offset
	 * @param end
	 * @return
	 */
	public static BluetoothPacket pack(byte[] buf, int offset, int end) {
		// Returns null when the range is shorter than the two header bytes or the address length
		// reaches past end. An unknown type byte still yields a packet, with a null type.
		if (buf == null || offset < 0 || end > buf.length || end - offset < 2) {
			return null;
		}
		BluetoothPacket packet = new BluetoothPacket();
		packet.setPacketType(PacketType.valueOf(buf[offset++]));
		int addrlen = buf[offset++] & 0xFF;
		if (addrlen > end - offset) {
			return null;
		}
		String address = new String(buf, offset, addrlen);
		packet.setAddress(address);
		offset += addrlen;
		int datalen = end - offset;
		// When no bytes follow the address, data stays null.
		if (datalen > 0) {
			byte[] data = new byte[datalen];
			System.arraycopy(buf, offset, data, 0, datalen);
			packet.setData(data);
		}
		return packet;
	}

	public String getAddress() {
		return this.address;
	}

	public byte[] getData() {
		return this.data;
	}

	public PacketType getPacketType() {
		return this.type;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setPacketType(PacketType type) {
		this.type = type;
	}

	/**
	 * BluetoothPacketのデータをバイト配列にパックします。
	 * @return
	 */
	public byte[] unpack() {
		byte type = (byte) this.type.getIntValue();
		byte[] addr = this.address.getBytes();
		byte addrlen = (byte) addr.length;
		int datalen = this.data != null ? this.data.length : 0;
		// Example: a 17-byte address and 2 data bytes give 1 + 1 + 17 + 2 = 21 bytes. The address
		// must encode to at most 255 bytes to fit its length byte.
		byte[] retbuf = new byte[1 + 1 + addr.length + datalen];

		retbuf[0] = type;
		retbuf[1] = addrlen;
		System.arraycopy(addr, 0, retbuf, 2, addr.length);
		if (this.data != null) {
			System.arraycopy(this.data, 0, retbuf, 1 + 1 + addr.length, datalen);
		}
		return retbuf;
	}
}
