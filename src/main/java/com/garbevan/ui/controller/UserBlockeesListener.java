/*
 * On a successful blockee fetch, asks the user manager for the blockees' icon URLs. It passes the
 * same list to UserBlockeesImageListener, which builds the response and completes the request.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;

import java.util.List;

final class UserBlockeesListener extends NullUserManagerListener {

	final UserController controller;

	UserBlockeesListener(UserController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	@Override
	public void onUserBlockeesSuccess(final List blockees) {
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.getUserManager().getImageURLForListUser(blockees, new UserBlockeesImageListener(this, blockees));
	}
	
}
