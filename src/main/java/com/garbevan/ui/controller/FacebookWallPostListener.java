/*
 * Completes the Facebook controller's request for a wall post and fires its callback either way. A
 * success sets the request OK and discards the response body; a failure is logged and sets a bare
 * error.
 */
package com.garbevan.ui.controller;

import com.garbevan.Garbevan;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class FacebookWallPostListener implements Garbevan.PostToFacebookWallListener {

	final FacebookController controller;

	FacebookWallPostListener(FacebookController controller) {
		this.controller = controller;
	}

	@Override
	public void onFailure(HttpFailureException e) {
		PNLog.e(LogFilter.SOCIAL, "post_to_wall. Failure.");
		controller.request.setAsError();
		controller.request.performCallback();
	}

	@Override
	public void onSuccess(String result) {
		controller.request.setAsOk();
		controller.request.performCallback();
	}
}
