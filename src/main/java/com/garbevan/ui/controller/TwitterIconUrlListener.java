/*
 * Completes the user controller's request with a Twitter icon URL, placed under "url", once the
 * connector reports it.
 */
package com.garbevan.ui.controller;

import com.garbevan.api.util.SocialServiceConnectorListener;

final class TwitterIconUrlListener implements SocialServiceConnectorListener {

	final UserController controller;

	TwitterIconUrlListener(UserController controller) {
		this.controller = controller;
	}

	
	@Override
	public void onGetTwitterIconUrl(String url) {
		controller.request.setAsOkWithObject(url, "url");
		controller.request.performCallback();
	}
}
