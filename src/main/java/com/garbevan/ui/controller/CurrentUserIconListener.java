/*
 * Finishes a pending request with the current user's data once an icon lookup returns. It copies
 * the looked-up icon URL onto the held user and saves it through the controller. It then writes
 * that user into the shared JSON under "current_user" and hands the serialized JSON to the request
 * before firing its callback.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

final class CurrentUserIconListener implements UserManager.getImageURLUserListener {

	final ApplicationController controller;

	private final User user;
	private final GarbevanController garbevan;
	private final JSONObject json;

	CurrentUserIconListener(ApplicationController controller, User user, GarbevanController garbevan, JSONObject json) {
		this.controller = controller;
		this.user = user;
		this.garbevan = garbevan;
		this.json = json;
	}

	@Override
	public void onComplete(final User iconUser) {
		// A null lookup result skips the icon update, but the user is still serialized with
		// whatever icon URL it already had.
		if (iconUser != null) {
			this.user.setIconUrl(iconUser.getIconUrl());
			garbevan.saveUserIconUrl(String.valueOf(iconUser.getUserId()), iconUser.getIconUrl());
		}
		try {
			json.put("current_user", user.toJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		controller.request.response = json.toString();
		controller.request.performCallback();
	}
}
