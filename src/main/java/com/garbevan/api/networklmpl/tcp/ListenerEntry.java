/*
 * Pairs an observer with a Handler on the thread that registered it.
 */
package com.garbevan.api.networklmpl.tcp;

import android.os.Handler;

final class ListenerEntry {

	public Handler handler;
	public TCPBackChannelListener listener;
}
