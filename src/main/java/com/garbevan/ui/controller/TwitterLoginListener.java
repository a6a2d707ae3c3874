/*
 * After a Twitter login succeeds, switches the signed-in user through GarbevanController using the
 * returned access token and secret. Results go to a session listener that wraps the request's
 * default manager listener.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.NullTwitterManagerListener;
import com.garbevan.api.manager.SessionManager;

final class TwitterLoginListener extends NullTwitterManagerListener {
	final TwitterController controller;

	private final GarbevanController garbevan;

	TwitterLoginListener(final TwitterController controller, ManagerListener defaultListener, GarbevanController garbevan) {
		super(defaultListener);
		this.controller = controller;

		this.garbevan = garbevan;
	}

	@Override
	public final void onTwitterLoginSuccess(String access, String secret) {
		// The Twitter service type tells the switch which social account the access token and
		// secret belong to.
		garbevan.switchUserBySocial(SessionManager.SocialServiceType.SocialServiceTwitter,
				access, secret, new NullSessionManagerListener(controller.request.defaultManagerListener));
	}
}
