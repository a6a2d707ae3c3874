/*
 * Builds the followees response once icon URLs are resolved. Each user in the list captured at
 * construction goes into a "followees" array, the request's response is set and its callback
 * fired, and the outer delegate is notified. No status field is added, unlike the blockee and
 * search responses.
 */
package com.garbevan.ui.controller;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserFolloweesImageListener implements UserManager.getImageURLListUserListener {

	final UserFolloweesListener outer;

	private final List followees;

	UserFolloweesImageListener(UserFolloweesListener outer, List followees) {
		this.outer = outer;
		this.followees = followees;
	}

	@Override
	public void onComplete(final List newFollowees) {
		// callback for response.
		JSONObject json = new JSONObject();
		JSONArray friendsJson = new JSONArray();
		for (User tmpUser : (List<User>)followees) {
			friendsJson.put(tmpUser.toJSONObject());
		}
		try {
			json.put("followees", friendsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outer.controller.request.response = json.toString();
		outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}
	
}
