/*
 * Builds the user search response once icon URLs are resolved. Each user from the search results
 * captured at construction becomes an entry in a "users" array beside status "ok". The request's
 * callback then fires and the outer delegate is notified.
 */
package com.garbevan.ui.controller;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserSearchImageListener implements UserManager.getImageURLListUserListener {

	final UserSearchListener outer;

	private final List users;

	UserSearchImageListener(UserSearchListener outer, List users) {
		this.outer = outer;
		this.users = users;
	}

	@Override
	public void onComplete(final List userList) {
		JSONObject json = new JSONObject();
		JSONArray tmpJson = new JSONArray();
		for (User tmpUser : (List<User>)users) {
			tmpJson.put(tmpUser.toJSONObject());
		}
		try {
			json.put("users", tmpJson);
			json.put("status", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outer.controller.request.response = json.toString();
		outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}
	
}
