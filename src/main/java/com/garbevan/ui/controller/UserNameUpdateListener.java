/*
 * Handles a failed user name update. An "already_exists" code retries with the default name,
 * "Player" plus the user id; any other code goes to the inherited failure handling.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;

final class UserNameUpdateListener extends NullUserManagerListener {

	final FacebookProfileDownloadListener outer;

	UserNameUpdateListener(FacebookProfileDownloadListener outer, ManagerListener delegate) {
		super(delegate);
		this.outer = outer;
	}

	@Override
	public void onFailure(GarbevanError e) {
		if (e.code.equals("already_exists")) {
			// Use default user name.
			outer.useDefaultUserName();
		} else {
			super.onFailure(e);
		}
	}
	
}
