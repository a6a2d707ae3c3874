/*
 * On a successful user fetch, requests that user's icon URL and lets UserShowImageListener build
 * the response and complete the request. The related games list is not used.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;

import java.util.List;

final class UserShowListener extends NullUserManagerListener {

	final UserController controller;

	UserShowListener(UserController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	
	@Override
	public void onUserShowSuccess(User user, final List relatedGames) {
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.getUserManager().getImageURLForUser(user, new UserShowImageListener(this));
	}
	
}
