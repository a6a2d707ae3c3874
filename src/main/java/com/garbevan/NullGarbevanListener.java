package com.garbevan;

/**
 * No-op GarbevanListener. Every callback ignores its arguments, so it can stand in wherever a
 * listener is required but no events need handling.
 */
public class NullGarbevanListener implements GarbevanListener {
	@Override
	public void onSwitchUser(User user) {}
	@Override
	public void onSessionLost() {}
	@Override
	public void onSessionCreated(User user) {}
	@Override
	public void onSessionCreatedWithDataSynced() {}
	@Override
	public void onLogIn() {}
	@Override
	public void onLogOut() {}
	@Override
	public void onTwitterLinkChange() {}
    @Override
    public void onUserUpdate() {}
    @Override
	public void onDeviceStateChange(boolean available) {}
    @Override
	public void onFailure(GarbevanError error) {}
    @Override
    public void onException(Exception e) {}
    @Override
	public void onGameUpdateCatched(String resultUrl) {}
}
