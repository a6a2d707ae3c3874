/*
 * Process-wide TCP back channel, kept as a lazily built singleton whose static methods lock on the
 * class. open starts a new worker HandlerThread, bumps SocketCounter, creates a socket tagged with
 * the new value and posts its start. sendMessage and disconnect post further tasks to the same
 * worker handler, so they run in posting order after the start. Observers are stored by key with a
 * handler for the registering thread, and socket events reach them there.
 */
package com.garbevan.api.networklmpl.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.garbevan.api.networklmpl.tcp.lib.SocketManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.HashMap;

public class TCPBackChannel implements TCPConnection {
	
	private String host;
	private int port;
	private Handler handler;
	private final static String THREADNAME = "backchannel";
	
	private TCPBackChannel() { }
	
	private static TCPBackChannel backchannel;
	public synchronized static void disconnect() {
		PNLog.i(LogFilter.TCP, "Disconnect TCP connection.");
		TCPBackChannel backchannel = getInstance();
		// Before any open the handler is null, and disconnect does nothing.
		if(backchannel.handler != null) {
			backchannel.handler.post(new SocketStopTask(backchannel));
		}
	}
	/**
	 * Read by BackChannelSocket to ignore events from any socket but the last one opened.
	 */
	static int SocketCounter=0;

	public synchronized static TCPBackChannel getInstance() {
		if(backchannel == null) {
			backchannel = new TCPBackChannel();
		}
		return backchannel;
	}

	

	public synchronized static TCPBackChannelListener getObserver(String name) {
		ListenerEntry entry = (ListenerEntry) getInstance().observers.get(name);
		return entry==null ? null : entry.listener;
	}
	

	SocketManager socket;
	Looper workerthread;

	public synchronized static void open(String host, int port) {
		PNLog.i(LogFilter.TCP, "Open TCP connection.");
		TCPBackChannel backchannel = getInstance();
		HandlerThread thread = new HandlerThread(THREADNAME, 5);
		thread.start();
		int tempSocketCounter = ++SocketCounter;
		backchannel.socket= new BackChannelSocket(tempSocketCounter);
		
		backchannel.workerthread = thread.getLooper();
		backchannel.handler = new Handler(backchannel.workerthread);
		backchannel.host = host;
		backchannel.port = port;
		backchannel.handler.post(new SocketStartTask(backchannel, host, port));
	}
	
	public synchronized static void registerObserver(String key, TCPBackChannelListener observer) {
		ListenerEntry entry = new ListenerEntry();
		entry.listener = observer;
		// The registering thread must have a Looper. A second registration under the same key
		// replaces the first.
		entry.handler = new Handler(Looper.myLooper());
		getInstance().observers.put(key, entry);
	}
	
	public synchronized static void removeAllObservers() {
		getInstance().observers.clear();
	}

	public synchronized static void removeObserver(String key) {
		getInstance().observers.remove(key);
	}

	@Override
	public synchronized void close() {
		PNLog.i(LogFilter.TCP, "Close TCP connection.");
		disconnect();
	}
	
	@Override
	public synchronized String getAddress() {
		return host;
	}

	HashMap observers = new HashMap();
	
	@Override
	public synchronized int getPort() {
		return port;
	}

	@Override
	public synchronized void sendMessage(String message) {
		PNLog.i(LogFilter.TCP, "Send message : " + message);
		// open must have run first, since handler is only set there.
		handler.post(new SendLineTask(this, message));
	}


	
	
}
