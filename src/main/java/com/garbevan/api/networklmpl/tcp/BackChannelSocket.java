/*
 * Socket for the TCP back channel that turns connection events into posts to every registered
 * observer. Each instance carries the counter value from the open call that created it. Each
 * callback acts only while that value still equals TCPBackChannel.SocketCounter, so only the
 * newest socket is heard. For every ListenerEntry a notifier is posted to the entry's own handler,
 * so listeners run on the thread that registered them.
 */
package com.garbevan.api.networklmpl.tcp;

import com.garbevan.api.networklmpl.tcp.lib.SocketManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Collection;
import java.util.Iterator;

final class BackChannelSocket extends SocketManager {
	/**
	 * Set from SocketCounter at open time. After a second open the counter is 2, and a socket with
	 * id 1 is silently ignored, including its disconnect when a stop task closes it.
	 */
	int socketId;

	BackChannelSocket(int socketId) {
		this.socketId = socketId;
	}

	@Override
	protected final synchronized void onConnect() {
		if(TCPBackChannel.SocketCounter == socketId) {
			PNLog.i(LogFilter.TCP, "TCP connection is opened.");
			Collection values = TCPBackChannel.getInstance().observers.values();
			Iterator it = values.iterator();
			while(it.hasNext()) {
				ListenerEntry entry = (ListenerEntry)it.next();
				TCPBackChannelListener listener = entry.listener;
				entry.handler.post(new ConnectNotifier(this, listener));
			}
		}
	}

	@Override
	protected final synchronized void onDisconnect(String message) {
		if(TCPBackChannel.SocketCounter == socketId) {
			PNLog.i(LogFilter.TCP, "TCP connection is closed. " + message);
			Collection values = TCPBackChannel.getInstance().observers.values();
			Iterator it = values.iterator();
			while(it.hasNext()) {
				ListenerEntry entry = (ListenerEntry)it.next();
				TCPBackChannelListener listener = entry.listener;
				entry.handler.post(new DisconnectNotifier(this, listener, message));
			}
		}
	}

	@Override
	protected final synchronized void onError(Throwable e) {
		if(TCPBackChannel.SocketCounter == socketId) {
			PNLog.e(LogFilter.TCP, e);
			Collection values = TCPBackChannel.getInstance().observers.values();
			Iterator it = values.iterator();
			while(it.hasNext()) {
				ListenerEntry entry = (ListenerEntry)it.next();
				TCPBackChannelListener listener = entry.listener;
				entry.handler.post(new ErrorNotifier(this, listener, e));
			}
		}
	}

	@Override
	protected final synchronized void onRecvLine(String line) {
		if(TCPBackChannel.SocketCounter == socketId) {
			PNLog.i(LogFilter.TCP, "Receive message : " + line);
			PNLog.i(LogFilter.TCP, "Keys : " + TCPBackChannel.getInstance().observers.keySet().toString());
			Collection values = TCPBackChannel.getInstance().observers.values();
			Iterator it = values.iterator();
			while(it.hasNext()) {
				ListenerEntry entry = (ListenerEntry)it.next();
				TCPBackChannelListener listener = entry.listener;
				entry.handler.post(new ReceiveNotifier(this, listener, line));
			}
		}
	}
}
