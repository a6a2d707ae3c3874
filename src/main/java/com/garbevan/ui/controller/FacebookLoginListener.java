/*
 * Reacts to the Facebook login step of a link flow. A success links Facebook to the current user
 * through FacebookLinkListener, with this object as its delegate. A failure ends the controller's
 * request as an error and notifies the delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullFacebookManagerListener;

final class FacebookLoginListener extends NullFacebookManagerListener {

	final FacebookController controller;

	FacebookLoginListener(FacebookController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	@Override
	public void onFacebookLoginCancel() {
		// When a dashboard is present, a cancel only navigates back and leaves the request and
		// delegate open. Without a dashboard, the request is ended as an error.
		if (controller.request.dashboard != null) {
			controller.request.dashboard.goBack();
		} else {
			controller.request.setAsError("Dashboard is null.");
			controller.request.performCallback();
			delegateOnComplete();
		}
	}

	@Override
	public void onFacebookLoginFailure(String message) {
		controller.request.setAsError(message);
		controller.request.performCallback();
		delegateOnComplete();
	}

	@Override
	public void onFacebookLoginSuccess() {
		GarbevanController garbevan = GarbevanController.getInstance();
		FacebookLinkListener innerListener = new FacebookLinkListener(this, this);
		garbevan.linkFacebook(innerListener);
	}
}
