package com.garbevan.api.manager;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Tells listeners, on the main thread, when the TCP back channel or the network device goes up or
 * down. TCP listeners are registered under a key, so a screen replaces its own entry.
 */
public class ConnectionStatusManager {

	private final HashMap mTCPStatusListeners = new HashMap();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public synchronized void addTCPStatusListener(String key, ConnectionStatusManagerListener listener) {
		mTCPStatusListeners.put(key, listener);
	}

	public synchronized void deleteTCPStatusListener(String key) {
		mTCPStatusListeners.remove(key);
	}

	/**
	 * May be called from any thread.
	 */
	public void callTCPStatusListeners(final boolean connected) {
		final List listeners;
		synchronized (this) {
			listeners = new ArrayList(mTCPStatusListeners.values());
		}
		mHandler.post(new Runnable() {
			public void run() {
				for (Iterator iter = listeners.iterator(); iter.hasNext();) {
					((ConnectionStatusManagerListener) iter.next()).onConnectionStatusUpdate(connected);
				}
			}
		});
	}

	/**
	 * Passes a change of the network device to the SDK's GarbevanListener.
	 */
	public void callDeviceStatusListeners(final boolean available) {
		mHandler.post(new Runnable() {
			public void run() {
				GarbevanController controller = GarbevanController.getInstance();
				GarbevanListener listener = (controller != null) ? controller.getGarbevanListener() : null;
				if (listener != null) {
					listener.onDeviceStateChange(available);
				}
			}
		});
	}

}
