/*
 * Builds the blocked-users response once icon URLs are resolved. Each user in the list captured at
 * construction is serialized into a "blockees" array beside status "ok". The request's callback
 * then fires and the outer delegate is notified.
 */
package com.garbevan.ui.controller;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserBlockeesImageListener implements UserManager.getImageURLListUserListener {

	final UserBlockeesListener outer;

	private final List blockees;

	UserBlockeesImageListener(UserBlockeesListener outer, List blockees) {
		this.outer = outer;
		this.blockees = blockees;
	}

	@Override
	public void onComplete(final List blockeeList) {
		JSONObject json = new JSONObject();
		JSONArray friendsJson = new JSONArray();
		// The argument to onComplete is not read; the output comes from the list captured at
		// construction.
		for (User tmpUser : (List<User>)blockees) {
			friendsJson.put(tmpUser.toJSONObject());
		}
		try {
			json.put("blockees", friendsJson);
			json.put("status", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outer.controller.request.response = json.toString();
		outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}
	
}
