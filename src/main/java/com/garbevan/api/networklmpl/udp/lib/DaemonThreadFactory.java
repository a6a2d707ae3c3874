/*
 * Creates worker threads for AsyncUdpSocket as daemon threads at maximum priority, so they do not
 * by themselves keep the JVM running.
 */
package com.garbevan.api.networklmpl.udp.lib;

import java.util.concurrent.ThreadFactory;

/* package */ final class DaemonThreadFactory implements ThreadFactory {
	
	final AsyncUdpSocket socket;
	
	DaemonThreadFactory(AsyncUdpSocket socket) {
		this.socket = socket;
	}
	
	public final Thread newThread(final Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.setPriority(Thread.MAX_PRIORITY);
		return t;
	}
}
