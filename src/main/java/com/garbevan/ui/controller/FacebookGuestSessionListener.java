/*
 * Handles the reply to switching the session to a Facebook-linked user. A created session
 * completes the Facebook controller's request as OK, fires its callback and notifies the delegate.
 * A "not_found" failure while the current user is a guest links Facebook to that guest account
 * instead, carrying the token forward for a later profile fetch. Any other failure goes to the
 * inherited handling.
 */
package com.garbevan.ui.controller;

import com.garbevan.Game;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.User;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullSessionManagerListener;

import java.util.List;

final class FacebookGuestSessionListener extends NullSessionManagerListener {

	final FacebookLoginCancelSwitchListener outer;

	private final String facebookKey;
	private final GarbevanController garbevan;

	FacebookGuestSessionListener(FacebookLoginCancelSwitchListener outer, ManagerListener delegate, GarbevanController garbevan, String facebookKey) {
		super(delegate);
		this.outer = outer;
		this.garbevan = garbevan;
		this.facebookKey = facebookKey;
	}
	

	@Override
	public void onFailure(GarbevanError e) {
		boolean guest = garbevan.isGuest();
		final String code = e.code;
		if (guest && code.equals("not_found")) {
			// The same delegate is passed on, so the linking chain ends by notifying whoever this
			// listener would have notified.
			garbevan.linkFacebook(new FacebookLinkRequestListener(this, delegate, garbevan, this.facebookKey));
		} else {
			super.onFailure(e);
		}
	}


	@Override
	public void onSessionCreated(String armorKey, User user,
	        Game game, List enrollments) {
		outer.controller.request.setAsOk();
		outer.controller.request.performCallback();
		delegateOnComplete();
	}
}
