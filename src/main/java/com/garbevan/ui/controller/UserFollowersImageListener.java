/*
 * Builds the followers response once icon URLs are resolved. Each user from the list captured at
 * construction is serialized into a "followers" array, which becomes the request's response before
 * its callback fires and the outer delegate is notified.
 */
package com.garbevan.ui.controller;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserFollowersImageListener implements UserManager.getImageURLListUserListener {

	final UserFollowersListener outer;

	private final List followers;

	UserFollowersImageListener(UserFollowersListener outer, List followers) {
		this.outer = outer;
		this.followers = followers;
	}

	@Override
	public void onComplete(final List newFollowers) {
		// callback for response.
		JSONObject json = new JSONObject();
		JSONArray friendsJson = new JSONArray();
		// This loop iterates the captured list, not the list passed to onComplete.
		for (User tmpUser : (List<User>)followers) {
			friendsJson.put(tmpUser.toJSONObject());
		}
		try {
			json.put("followers", friendsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outer.controller.request.response = json.toString();
		outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}
	
}
