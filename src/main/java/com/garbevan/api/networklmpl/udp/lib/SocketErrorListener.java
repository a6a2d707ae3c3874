/*
 * Callback through which the socket workers report an I/O failure.
 */
package com.garbevan.api.networklmpl.udp.lib;

import java.io.IOException;

interface SocketErrorListener {
	public void handleIOException(IOException exception);
}
