/*
 * Keeps a NAT mapping alive: when onAvailable supplies the UDP connection, it creates a
 * main-looper Handler and runs NatKeepAliveTask at once; stop clears the available flag held here.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

public class KeepNATTable implements UDPConnectionServiceListener {
	
	private static final int HEARTBEAT_TIME = 30;
	Handler handler;
	UDPConnection connection;
	boolean available = true;
	private final Runnable run = new NatKeepAliveTask(this);
	
	public KeepNATTable() {
	}

	@Override
	public void onAvailable(UDPConnection connection) {
		this.connection = connection;
		handler = new Handler(Looper.getMainLooper());
		// The first run happens on the calling thread, not through the handler.
		this.run.run();
	}

	@Override
	public void onError(Exception e) {
	}

	@Override
	public void onReceiveFromPeer(UDPPacket result, UDPConnection connection) {
	}

	@Override
	public void onReceiveFromServer(UDPPacket result, UDPConnection connection) {
	}
	
	public void stop(){
		available = false;
	}
}
