/*
 * Bridges a follow-user request to its FollowUserListener. Errors are reported twice: first to the
 * controller's global mGarbevanListener, then to the caller's listener, with exceptions wrapped in
 * a GarbevanError for the latter. Success carries no data.
 */
package com.garbevan;

import com.garbevan.api.manager.NullUserManagerListener;

final class FollowUserAdapter extends NullUserManagerListener{

	private final Garbevan.FollowUserListener listener;
	final GarbevanController controller;
	
	FollowUserAdapter(GarbevanController controller,
			Garbevan.FollowUserListener listener) {
		super();
		this.controller = controller;
		this.listener = listener;
	}
	
	public void onUserFollowSuccess() {
		listener.onSuccess();
	}
	
	public void onFailure(GarbevanError error) {
		controller.mGarbevanListener.onFailure(error);
		listener.onFailure(error);
	}

	public void onException(Exception e) {
		controller.mGarbevanListener.onException(e);
		listener.onFailure(new GarbevanError(null, e));
	}
    
}
