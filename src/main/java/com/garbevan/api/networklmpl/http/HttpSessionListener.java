/*
 * Reacts to session-manager events by updating the observer's availability flag and notifying
 * every non-null listener in the observer's subsets map. Exceptions and failures both clear the
 * flag before notifying, so listeners already see the observer as unavailable. A successful
 * session touch sets the flag again and, when internet match is enabled in the config, sends
 * "noop" over the TCP back channel.
 */
package com.garbevan.api.networklmpl.http;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.networklmpl.tcp.TCPBackChannel;

import java.util.Set;

final class HttpSessionListener extends NullSessionManagerListener {

	final HttpEventObserver observer;

	private HttpSessionListener(HttpEventObserver observer) {
		this.observer = observer;
	}

	/**
	 * The byte parameter is ignored; this constructor only delegates to the private one.
	 */
	HttpSessionListener(HttpEventObserver observer, byte unused) {
		this(observer);
	}

	@Override
	public final void onException(Exception e) {
		this.observer.isAvailable = false;

		Set<String> keys = this.observer.subsets.keySet();
		for (String key : keys) {
			// Subsets mapped to null are skipped. This path reports the plain string "error",
			// while onFailure passes the GarbevanError through to onDisconnect.
			HttpEventObserverListener lis = (HttpEventObserverListener) this.observer.subsets.get(key);
			if (lis != null) {
				lis.onError("error");
			}
		}
	}

	@Override
	public final void onFailure(GarbevanError error) {
		this.observer.isAvailable = false;

		Set<String> keys = this.observer.subsets.keySet();
		for (String key : keys) {
			HttpEventObserverListener lis = (HttpEventObserverListener) this.observer.subsets.get(key);
			if (lis != null) {
				lis.onDisconnect(error);
			}
		}
	}

	@Override
	public final void onSessionTouchSuccess() {
		// Set before the config check, so availability comes back even when internet match is
		// disabled and no noop is sent.
		this.observer.isAvailable = true;

		if (GarbevanController.getInstance().getConfig().isInternetMatchEnabled()) {
			// Noop設置
			// 無処理でコネクションを切り落とされないようにnoopを送信する
			TCPBackChannel.getInstance().sendMessage("noop");
		}

	}

}
