package com.garbevan;

/**
 * Events of the SDK that the game activity and the dashboard hear.
 */
public interface GarbevanListener {
	public void onSwitchUser(User user);
	public void onSessionLost();
	public void onSessionCreated(User user);
	public void onSessionCreatedWithDataSynced();
	public void onLogIn();
	public void onLogOut();
	public void onTwitterLinkChange();
	public void onUserUpdate();
	public void onDeviceStateChange(boolean available);
	public void onFailure(GarbevanError error);
	public void onException(Exception e);
	public void onGameUpdateCatched(String marketUrl);
}
