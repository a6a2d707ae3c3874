/*
 * Completes the Facebook controller's request with a Facebook profile. A successful response is
 * parsed into JSON and attached under "profile". A request failure or an unparsable response sets
 * the exception message as the error instead. Request failures are also logged under the social
 * filter.
 */
package com.garbevan.ui.controller;

import com.garbevan.Garbevan;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookProfileListener implements Garbevan.RequestToFacebookListener {

	final FacebookController controller;

	FacebookProfileListener(FacebookController controller) {
		this.controller = controller;
	}

	@Override
	public void onFailure(HttpFailureException e) {
		PNLog.e(LogFilter.SOCIAL, "Facebook profile onFailure. message is " + e.getMessage());
		controller.request.setAsError(e.getMessage());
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
			// Returning here keeps the callback from firing a second time with an OK status.
			return;
		}
		controller.request.setAsOkWithObject(profile, "profile");
		controller.request.performCallback();
	}
}
