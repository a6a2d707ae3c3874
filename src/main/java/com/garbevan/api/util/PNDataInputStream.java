/*
 * Reads little-endian values from a byte array. Each numeric read takes bytes through
 * DataInputStream as big-endian, puts them into a big-endian ByteBuffer and reads them back in
 * little-endian order, which reverses the bytes.
 */
package com.garbevan.api.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PNDataInputStream is a class which wraps DataInputStream.
 * This class returns Little Endian data.
 */
public class PNDataInputStream {

	private ByteArrayInputStream bais;
	private DataInputStream dis;

	public PNDataInputStream(byte[] data) {
		bais = new ByteArrayInputStream(data);
		dis = new DataInputStream(bais);
	}

	public void close() throws IOException {
		bais.close();
		dis.close();
	}

	/**
	 * Copies raw bytes without reordering and may fill fewer than b.length.
	 */
	public int read(byte[] b) throws IOException {
		return dis.read(b);
	}
	
	/**
	 * Same byte reversal over 8 bytes; it is the double's bit pattern that is swapped.
	 */
	public double readDouble() throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putDouble(dis.readDouble());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getDouble(0);
	}

	/**
	 * Example: bytes 01 00 00 00 are read as 0x01000000, stored big-endian, then read
	 * little-endian as 1.
	 */
	public int readInt() throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(dis.readInt());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getInt(0);
	}

	public short readShort() throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.putShort(dis.readShort());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		return bb.getShort(0);
	}

}
