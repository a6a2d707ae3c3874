/*
 * Completes the Facebook controller's request with a Facebook profile parsed from the response and
 * attached under "profile"; a parse error carries its message. Unlike FacebookProfileListener, a
 * request failure sets a bare error with no message and logs nothing.
 */
package com.garbevan.ui.controller;

import com.garbevan.Garbevan;
import com.garbevan.api.networklmpl.http.HttpFailureException;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookProfileSimpleListener implements Garbevan.RequestToFacebookListener {

	final FacebookController controller;

	FacebookProfileSimpleListener(FacebookController controller) {
		this.controller = controller;
	}

	@Override
	public void onFailure(HttpFailureException e) {
		controller.request.setAsError();
		controller.request.performCallback();
	}

	@Override
	public void onSuccess(String result) {
		// If the JSON is malformed, the request is reported as an error.
		JSONObject profile = null;
		try {
			profile = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			controller.request.setAsError(e.getMessage());
			controller.request.performCallback();
			// Stops after reporting the parse error so that an OK result is not set afterwards.
			return;
		}
		controller.request.setAsOkWithObject(profile, "profile");
		controller.request.performCallback();
	}
}
