/*
 * Handles a newly created session. It logs the session, deletes the previous one, transfers the
 * device unless IMEI login is disabled, notifies a core session listener and any delegate, and
 * then signals completion. Failures go to the base class first and then to the controller's core
 * session listener.
 */
package com.garbevan;

import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.SessionManagerListener;
import com.garbevan.api.util.AndroidTerminalUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

final class SessionCreatedListener extends NullSessionManagerListener {
    final GarbevanController controller;

    public SessionCreatedListener(GarbevanController controller, SessionManagerListener complete) {
        super(complete);
        this.controller = controller;
    }

    @Override
    public void onFailure(GarbevanError error) {
        super.onFailure(error);

        controller.mPNCoreSessionManagerListener.onFailure(error);
    }

    @Override
    public void onSessionCreated(String sessionId, User user, Game game, List gatewayList) {

        // The user and game must be non-null here, since their getters are called to build the log
        // line.
        PNLog.i(LogFilter.GARBEVAN_CONTROLLER, "session:" + sessionId + ". user:" + user.getUsername() + ". game:" + game.getGameTitle());

		// Once we've created a new session, we'll delete the old one.
        controller.getSessionManager().delete(GarbevanController.getSessionID(), new SessionDeleteDestroyListener(this));

        // Transfer this device to the new session unless IMEI login is disabled
        if (!controller.getConfig().isIMEILoginDisabled()) {
            // The IMEI is read through the main activity; on success, DeviceTransferListener later
            // passes these same session details to the controller's core session listener.
            final String imei = AndroidTerminalUtil.getImei(GarbevanController.getMainActivity());
            controller.getDeviceManager().transfer(sessionId,
                    imei,
                    new DeviceTransferListener(this, sessionId, user, game, gatewayList));
        }
        // A new core listener object is told about the session directly, whatever the outcome of
        // the transfer.
        new GarbevanCoreSessionManagerListener().onSessionCreated(sessionId, user, game, gatewayList);
        // The delegate is optional; when it is present, the cast requires it to be a
        // SessionManagerListener.
        if (delegate != null) {
            ((SessionManagerListener) delegate).onSessionCreated(sessionId, user, game, gatewayList);
        }
        // Completion is signaled last, after every notification above.
        delegateOnComplete();
    }
}
