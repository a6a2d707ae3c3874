/*
 * On a successful user search, requests icon URLs for the found users. It passes the same list to
 * UserSearchImageListener, which writes the response and completes the request.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;

import java.util.List;

final class UserSearchListener extends NullUserManagerListener {

	final UserController controller;

	UserSearchListener(UserController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	@Override
	public void onUserSearchSuccess(List users) {
		
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.getUserManager().getImageURLForListUser(users, new UserSearchImageListener(this, users));
		
	}
	
}
