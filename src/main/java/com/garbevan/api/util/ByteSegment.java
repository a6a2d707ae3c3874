/*
 * Abstract holder that pairs a public byte array with a public int length.
 */
package com.garbevan.api.util;

abstract class ByteSegment {
	public byte[] bytes;
	public int length;
}
