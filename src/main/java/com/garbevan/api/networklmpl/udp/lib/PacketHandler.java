/*
 * Base for a queue-draining worker: producers add UDPPackets with addToQueue, and one run loop
 * waits until the queue is non-empty, copies and clears it under the lock, then calls handlePacket
 * on each packet outside the lock in arrival order. The loop returns when it finds the thread's
 * interrupt flag set.
 */
package com.garbevan.api.networklmpl.udp.lib;

import java.util.LinkedList;

public abstract class PacketHandler implements Runnable {
	
	private LinkedList queue;
	protected SocketErrorListener listener;
	
	public PacketHandler(SocketErrorListener listener) {
		this.queue = new LinkedList();
		this.listener = listener;
	}
	
	abstract public void handlePacket(UDPPacket packet);

	public void run() {
		while (true) {
			if (Thread.interrupted()) {
				return;
			}
			LinkedList temporaryQueue = null;
			synchronized(queue) {
				try {
		            while (queue.size() == 0) queue.wait();					
					// Taking a copy lets addToQueue keep appending while a batch is handled.
					temporaryQueue = (LinkedList) queue.clone();
					queue.clear();
				} catch (InterruptedException e) {
					// nothing taken from the queue; loop again
					Thread.currentThread().interrupt();
				} finally {
					queue.notifyAll();
				}
			}
			if (temporaryQueue == null) {
				continue;
			}

			while (temporaryQueue.size() > 0) {
				handlePacket((UDPPacket) temporaryQueue.removeFirst());
			}
			temporaryQueue.clear();
			temporaryQueue = null;
		}
	}
	
	/**
	 * Add to queue at thread safe.
	 * @param packet
	 */
	public final void addToQueue(UDPPacket packet) {
		synchronized (queue) {
			try {
				if (packet != null && queue != null) {
					queue.add(packet);
				}
			} finally {
				queue.notifyAll();
			}
		}
	}
	
}
