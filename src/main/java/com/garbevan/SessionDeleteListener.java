/*
 * Once the server confirms that a session was deleted, tells the core singleton to destroy its
 * local session. Every other callback keeps the base class behavior.
 */
package com.garbevan;

import com.garbevan.api.manager.NullSessionManagerListener;

final class SessionDeleteListener extends NullSessionManagerListener {
	final GarbevanController controller;

	SessionDeleteListener(GarbevanController controller) {
		this.controller = controller;
	}

    @Override
    public void onSessionDeleteSuccess() {
        GarbevanCore.getInstance().destroySession();
    }
}
