package com.garbevan.api.networklmpl.http;

import com.garbevan.GarbevanError;

/**
 * Registered on HttpEventObserver; told when a session touch fails.
 */
public interface HttpEventObserverListener {
	public void onError(String message);
	
	public void onDisconnect(GarbevanError error);
}
