/*
 * Reacts to trouble reported by the HTTP event observer by logging it and asking the core
 * singleton to verify the session. A disconnect is logged at error level with the error code, and
 * a plain error string is logged at warning level.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.HttpEventObserverListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Calls the session verification if an HTTP event error has occured
 */
final class HttpEventErrorListener implements HttpEventObserverListener {
	final GarbevanCoreSessionManagerListener listener;

	HttpEventErrorListener(GarbevanCoreSessionManagerListener listener) {
		this.listener = listener;
	}

    @Override
    public void onDisconnect(GarbevanError error) {
        PNLog.e(LogFilter.GARBEVAN_CONTROLLER, "HttpEventObserver::onDisconnect. error is " + error.code);
        // Each event starts its own verification, so a burst of events leads to a burst of verify
        // requests.
        GarbevanCore.getInstance().sessionVerify();
    }

    @Override
    public void onError(String error) {
        PNLog.w(LogFilter.GARBEVAN_CONTROLLER, "HttpEventObeserver::onError. error is " + error);
        GarbevanCore.getInstance().sessionVerify();
    }
}
