/*
 * Callback through which the packet handlers report an IOException to their socket.
 */
package com.garbevan.api.networklmpl.bluetooth;

import java.io.IOException;

interface IoErrorHandler {
	void handleIOException(IOException exception);
}
