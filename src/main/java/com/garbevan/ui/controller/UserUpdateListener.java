/*
 * After a successful user update, wraps the returned model in a User and answers the request with
 * status "ok" and a user object of selected fields. The object is attached under "result" before
 * the callback fires and the delegate is notified.
 */
package com.garbevan.ui.controller;

import com.garbevan.User;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;
import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

final class UserUpdateListener extends NullUserManagerListener {

	final UserController controller;

	UserUpdateListener(UserController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	@Override
	public void onUserUpdateSuccess(UserModel user) {
		User currentUser = new User(user);
		JSONObject json = new JSONObject();
		JSONObject userObj = new JSONObject();
		try {
			// Numeric fields are written as strings, so an id of 7 appears as "7" rather than 7.
			userObj.put("id", String.valueOf(currentUser.getUserId()));
			userObj.put("username", currentUser.getUsername());
			userObj.put("country", currentUser.getCountryCode());
			
			userObj.put("icon_used", currentUser.getIconType().toString());
			userObj.put("icon_url", currentUser.getIconUrl());

			userObj.put("friends_count", String.valueOf(currentUser.getFriendsCount()));
			userObj.put("enrollments_count", String.valueOf(currentUser.getEnrollmentsCount()));
			
			json.put("status", "ok");
			json.put("user", userObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs after the try block, so the request is set OK even if a put threw; in that
		// case json holds only the keys added before the error.
		controller.request.setAsOkWithObject(json, "result");
		controller.request.performCallback();
		delegateOnComplete();
	}
	
}
