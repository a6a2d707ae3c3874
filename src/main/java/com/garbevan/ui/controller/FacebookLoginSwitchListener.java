/*
 * Reacts to the Facebook login step of a switch-user flow. A success reads the stored Facebook key
 * and switches the session to the matching user, with SwitchSessionListener reporting the result.
 * A failure ends the controller's request as an error, fires its callback and notifies the
 * delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.api.manager.SessionManager;

final class FacebookLoginSwitchListener extends NullFacebookManagerListener {

	final FacebookController controller;

	FacebookLoginSwitchListener(FacebookController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	@Override
	public void onFacebookLoginCancel() {
		// A cancel navigates the dashboard back when one exists and leaves the request open;
		// otherwise it ends the request as an error.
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
		String accessToken = garbevan.getInternalSettings().getFacebookKey();
		SwitchSessionListener switchListener = new SwitchSessionListener(this, this);
		garbevan.switchUserBySocial(SessionManager.SocialServiceType.SocialServiceFacebook, accessToken, null, switchListener);
	}
}
