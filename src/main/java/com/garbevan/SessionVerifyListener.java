/*
 * Handles session verification results for the core. Success stops the verify thread and, when no
 * session is active yet, reports a created session built from the controller's current session id,
 * user and game. Failure and exception both deactivate the session, but only a failure can restart
 * login.
 */
package com.garbevan;

import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class SessionVerifyListener extends NullSessionManagerListener {
	final GarbevanCore core;

	SessionVerifyListener(GarbevanCore core) {
		this.core = core;
	}

    @Override
    public void onSessionVerifySuccess() {
        PNLog.d(LogFilter.SESSION_CONTROLLER, "onSessionVerifySuccess was called.");
        core.stopVerifyThread();

        // Notify the verify session listener if there is no active session yet.
        if (!core.hasActiveSession()) {
            // The gateway list is passed as null here, so whoever receives this notification must
            // accept a null list.
            core.verifySessionListener.onSessionCreated(
                    GarbevanController.getSessionID(),
                    GarbevanController.getInstance().getCurrentUser(),
                    GarbevanController.getInstance().getCurrentGame(),
                    null);
        }
    }

    @Override
    public void onFailure(GarbevanError error) {
        PNLog.w(LogFilter.GARBEVAN_CONTROLLER, "Session verify Failure." +
                (error != null ? error.toString() : "(unknown)"));

        core.deactivateSession();

        // Login restarts only for a missing error, a missing code or "invalid_session". For
        // example, "invalid_session" with a logged-in user invalidates the session and restarts
        // login, while any other code leaves the session just deactivated.
        if (error == null || error.code == null || error.code.equals("invalid_session")) {
            if (GarbevanController.getInstance() != null && core.getIsLoggedIn()) {
                // Lost a session, start login flow
                core.invalidateSession();
                core.restartLoginSystem();
            }
        }
    }

    @Override
    public void onException(Exception exception) {
		PNLog.w(LogFilter.GARBEVAN_CONTROLLER, String.format("sessionVerify.onException:: %s", exception.toString()));
        // Unlike onFailure, an exception only deactivates the session and does not restart login.
        core.deactivateSession();
    }
}
