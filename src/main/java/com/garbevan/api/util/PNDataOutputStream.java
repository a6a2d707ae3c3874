/*
 * Writes little-endian values into an in-memory buffer that toByteArray returns. Each numeric
 * write reverses the value's bytes through a ByteBuffer and then lets the big-endian
 * DataOutputStream emit them, so the low-order byte lands first, matching how PNDataInputStream
 * reads them back.
 */
package com.garbevan.api.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PNDataOutputStream is a class which wraps DataOutputStream.
 * This class always writes Little Endian data.
 */
public class PNDataOutputStream {
	
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private DataOutputStream dos = new DataOutputStream(baos);
	
	public PNDataOutputStream() {
		
	}
	
	public void close() throws IOException {
		baos.close();
		dos.close();
	}
	
	public byte[] toByteArray() {
		return baos.toByteArray();
	}
	
	/**
	 * Raw bytes are written in the given order.
	 */
	public void write(byte[] bytes) throws IOException {
		dos.write(bytes);
	}
	
	public void writeDouble(double d) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putDouble(d);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Emitted through writeLong so the reversed 8 bytes go out as raw bits.
		dos.writeLong(bb.getLong(0));
	}
	
	public void writeInt(int i) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(i);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Example: 1 is stored as 00 00 00 01, read back little-endian as 0x01000000, and written
		// big-endian as 01 00 00 00.
		dos.writeInt(bb.getInt(0));
	}
	
	public void writeShort(short s) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.putShort(s);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		dos.writeShort(bb.getShort(0));
	}

}
