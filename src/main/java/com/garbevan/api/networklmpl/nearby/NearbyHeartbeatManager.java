/*
 * Keeps Bluetooth links alive by sending a heartbeat packet to each registered room member whose
 * last recorded send is more than one second old. The constructor schedules this task on a daemon
 * Timer to run at once and then every second. All methods are synchronized on the instance, so
 * timer ticks do not interleave with add, remove or clear calls. Each target maps a member id to a
 * Pair of last-send timestamp and socket.
 */
package com.garbevan.api.networklmpl.nearby;

import android.util.Pair;

import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NearbyHeartbeatManager extends TimerTask {
	private static final long PING_THRESHOLD_TIME_MILLIS = 1000L;
	private static final long TIMER_INTERVAL_TIME_MILLIS = 1000L;

	private HashMap targetInformation = null;
	/**
	 * A daemon timer thread does not keep the process alive on its own.
	 */
	private Timer timer = new Timer(true); // daemon

	public NearbyHeartbeatManager() {
		super();

		targetInformation = new HashMap();
		timer.schedule(this, 0, TIMER_INTERVAL_TIME_MILLIS);
	}

	public synchronized void addTarget(String roomMemberId, AsyncBluetoothSocket socket) {
		if ((roomMemberId == null) || (socket == null)) {
			throw new IllegalArgumentException();
		}
		// A timestamp of 0 makes the next tick send at once, because the current time minus 0
		// exceeds the threshold; re-adding an id replaces its socket and resets its timestamp.
		targetInformation.put(roomMemberId, new Pair(0L, socket));
	}

	public synchronized void clearTarget() {
		targetInformation.clear();
	}

	public synchronized void removeTarget(String roomMemberId) {
		if (roomMemberId == null) {
			throw new IllegalArgumentException();
		}
		targetInformation.remove(roomMemberId);
	}

	public synchronized void run() {
		Set<Map.Entry> set = targetInformation.entrySet();
		for (Map.Entry entry : set) {

			long currentTimeMillis = System.currentTimeMillis();
			// Example: with the last send at 10,000 ms, a tick at 11,001 ms gives 1,001 > 1,000,
			// so a heartbeat goes out; a tick at exactly 11,000 ms waits for the next tick.
			if(currentTimeMillis - (Long) ((Pair) entry.getValue()).first > PING_THRESHOLD_TIME_MILLIS) {
				((AsyncBluetoothSocket) ((Pair) entry.getValue()).second).send(BluetoothPacket.getHeartbeatPacket());
				// This replaces the value of a key that already exists, which is not a structural
				// change to the HashMap, so the ongoing iteration is not disturbed.
				updateSendingTimestamp((String) entry.getKey());
			}

		}
	}

	public synchronized void updateSendingTimestamp(String roomMemberId) {
		if (roomMemberId == null) {
			throw new IllegalArgumentException();
		}

		Pair value = ((Pair) targetInformation.get(roomMemberId));
		// Unknown ids are ignored rather than added, so this method cannot register a target
		// without a socket.
		if (value != null) {
			targetInformation.put(roomMemberId, new Pair(System.currentTimeMillis(), (AsyncBluetoothSocket) value.second));

		}
		

	}
}
