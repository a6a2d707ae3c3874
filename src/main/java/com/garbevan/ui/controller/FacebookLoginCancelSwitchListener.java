/*
 * Reacts to the Facebook login step of a switch-user flow. A cancel or a failure ends the
 * controller's request as an error, fires its callback and notifies the delegate. A success reads
 * the stored Facebook key and switches the session by it, with FacebookGuestSessionListener taking
 * the reply and this object as its delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.api.manager.SessionManager;

final class FacebookLoginCancelSwitchListener extends NullFacebookManagerListener {

	final FacebookController controller;

	FacebookLoginCancelSwitchListener(FacebookController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}
	
	
	@Override
	public void onFacebookLoginCancel() {
		// Unlike FacebookLoginListener, a cancel here ends the request outright rather than
		// navigating the dashboard back.
		controller.request.setAsError("login has been canceled.");
		controller.request.performCallback();
		delegateOnComplete();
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
		String token = garbevan.getInternalSettings().getFacebookKey();
		// The garbevan instance and token are passed on so that a guest without a matching account
		// can link Facebook instead.
		FacebookGuestSessionListener innerListener =
				new FacebookGuestSessionListener(this, this, garbevan, token);
		garbevan.switchUserBySocial(SessionManager.SocialServiceType.SocialServiceFacebook, token, null, innerListener);
	}
}
