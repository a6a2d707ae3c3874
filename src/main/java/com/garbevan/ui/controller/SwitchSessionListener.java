/*
 * Completes a Facebook switch-user request. A created session sets the request OK and server
 * maintenance sets an error; both then fire the callback and notify the delegate. Other session
 * events use the inherited handling.
 */
package com.garbevan.ui.controller;

import com.garbevan.Game;
import com.garbevan.User;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullSessionManagerListener;

import java.util.List;

final class SwitchSessionListener extends NullSessionManagerListener {

	final FacebookLoginSwitchListener outer;

	SwitchSessionListener(FacebookLoginSwitchListener outer, ManagerListener delegate) {
		super(delegate);
		this.outer = outer;
	}
	
	@Override
	public void onSessionCreated(String armorKey, User user,
	        Game game, List enrollments) {
		outer.controller.request.setAsOk();
		outer.controller.request.performCallback();
		delegateOnComplete();
	}

	@Override
	public void onServerMaintenance() {
		outer.controller.request.setAsError("Server maintenance.");
		outer.controller.request.performCallback();
		delegateOnComplete();
	}
}
