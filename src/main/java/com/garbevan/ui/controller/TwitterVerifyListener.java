/*
 * On a successful Twitter verification, answers the Twitter controller's request with status "ok"
 * and the Twitter user JSON, fires the callback and notifies the delegate. The id, names and
 * registration flag are not used.
 */
package com.garbevan.ui.controller;

import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullTwitterManagerListener;

import org.json.JSONException;
import org.json.JSONObject;

final class TwitterVerifyListener extends NullTwitterManagerListener {

	final TwitterController controller;

	TwitterVerifyListener(TwitterController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	
	@Override
	public void onTwitterVerifySuccess(int userId, String screenName,
			String displayName, boolean newRegister, JSONObject twitterUser) {
		// callback for response.
		JSONObject json = new JSONObject();
		try {
			json.put("status", "ok");
			json.put("user", twitterUser);
			// The response is assigned only when both puts succeed, so a JSON error leaves any
			// earlier response in place while the callback still fires.
			controller.request.response = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		controller.request.performCallback();
		delegateOnComplete();
	}
	
}
