/*
 * Finishes a show-user request once the user's icon URL is resolved. It writes the user returned
 * by the lookup under "user" as the response, fires the callback and notifies the outer delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

final class UserShowImageListener implements UserManager.getImageURLUserListener {

	final UserShowListener outer;

	UserShowImageListener(UserShowListener outer) {
		this.outer = outer;
	}

	@Override
	public void onComplete(final User newUser) {
		// callback for response.
		JSONObject json = new JSONObject();
		try {
			json.put("user", newUser.toJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outer.controller.request.response = json.toString();
		outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}
	
}
