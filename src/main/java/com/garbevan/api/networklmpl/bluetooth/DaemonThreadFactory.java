/*
 * Makes daemon threads at maximum priority for an executor that takes a ThreadFactory.
 */
package com.garbevan.api.networklmpl.bluetooth;

import java.util.concurrent.ThreadFactory;

/* package */ final class DaemonThreadFactory implements ThreadFactory {
	
	DaemonThreadFactory() {
	}
	
	public final Thread newThread(final Runnable r) {
		Thread t = new Thread(r);
		// Daemon threads never keep the JVM alive after all non-daemon threads end.
		t.setDaemon(true);
		t.setPriority(Thread.MAX_PRIORITY);
		return t;
	}
}
