/*
 * Composite back channel listener that logs disconnect, error and receive events, then forwards
 * them to every sub-listener registered by name; connect events are not forwarded. Sub-listeners
 * sit in a HashMap, so their call order is unspecified, and a name registered twice keeps only the
 * latest listener.
 */
package com.garbevan.api.networklmpl.tcp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// TCPサーバーSocketから発行されるイベントをdispatchするクラス。
public class TCPEventObserver implements TCPBackChannelListener {
	/**
	 * Sub-listeners must not be added or removed from inside a forwarded callback, since the
	 * HashMap iterator in use would fail fast.
	 */
	private Map subsets = new HashMap();

	/**
	 * The name argument is not stored.
	 */
	public TCPEventObserver(String name) {
	}

	@Override
	public void onConnect(TCPConnection conn) {
	}

	@Override
	public void onDisconnect(String message) {
		PNLog.w(LogFilter.TCP, "onDisconnect has been called. " + message);
		Collection values = subsets.values();
		Iterator it = values.iterator();
		while(it.hasNext()) {
			TCPBackChannelListener listener = (TCPBackChannelListener)it.next();
			listener.onDisconnect(message);
		}
	}

	@Override
	public void onError(String message) {
		PNLog.e(LogFilter.TCP, message);
		Collection values = subsets.values();
		Iterator it = values.iterator();
		while(it.hasNext()) {
			TCPBackChannelListener listener = (TCPBackChannelListener)it.next();
			listener.onError(message);
		}
	}

	@Override
	public void onReceive(String message, TCPConnection conn) {
		PNLog.i(LogFilter.TCP, "Receive message : " + message);
		PNLog.i(LogFilter.TCP, "Keys : " + subsets.keySet().toString());
		
		Collection values = subsets.values();
		Iterator it = values.iterator();
		while(it.hasNext()) {
			TCPBackChannelListener listener = (TCPBackChannelListener)it.next();
			listener.onReceive(message, conn);
		}
	}
	
	public void registerListener(String name, TCPBackChannelListener listener) {
		subsets.put(name, listener);
	}
	
	public void removeListener(String name) {
		subsets.remove(name);
	}
	
	public void removeAllListeners() {
		subsets.clear();
	}

}
