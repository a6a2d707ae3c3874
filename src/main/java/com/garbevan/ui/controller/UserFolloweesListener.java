/*
 * On a successful followee fetch, requests icon URLs for those users. It hands the same list to
 * UserFolloweesImageListener, which writes the response and completes the request.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;

import java.util.List;

final class UserFolloweesListener extends NullUserManagerListener {

	final UserController controller;

	UserFolloweesListener(UserController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	
	@Override
	public void onUserFolloweesSuccess(final List followees) {
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.getUserManager().getImageURLForListUser(followees, new UserFolloweesImageListener(this, followees));
	}
}
