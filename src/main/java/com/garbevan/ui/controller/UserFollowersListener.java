/*
 * On a successful follower fetch, requests icon URLs for those users. It hands the same list to
 * UserFollowersImageListener, which writes the response and completes the request.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;

import java.util.List;

final class UserFollowersListener extends NullUserManagerListener {

	final UserController controller;

	UserFollowersListener(UserController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	@Override
	public void onUserFollowersSuccess(final List followers) {
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.getUserManager().getImageURLForListUser(followers, new UserFollowersImageListener(this, followers));
	}
	
}
