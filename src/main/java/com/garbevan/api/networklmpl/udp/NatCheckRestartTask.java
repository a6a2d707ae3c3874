/*
 * Delayed retry of a NAT check, tied to the session ID that was current when the task was created.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class NatCheckRestartTask implements Runnable {
    final NATChecker natChecker;
    private final String sessionId;

    NatCheckRestartTask(NATChecker natChecker, String sessionId) {
        this.natChecker = natChecker;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        // Restarts only while the controller still reports the captured session ID; otherwise the
        // check is abandoned with an error log.
        if (GarbevanController.getSessionID() == this.sessionId) {
            this.natChecker.startNatCheck(this.sessionId);
        } else {
            PNLog.e(LogFilter.NAT, "Failed to restart NAT check because session is old.");
        }
    }
}
