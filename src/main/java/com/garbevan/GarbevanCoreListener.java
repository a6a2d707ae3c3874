package com.garbevan;

/**
 * State changes of the session kept by GarbevanCore.
 */
public interface GarbevanCoreListener {
	public void onSessionActivated();
	public void onSessionCreated();
	public void onSessionDestroyed();
	public void onSessionInactivated();
}
