/*
 * Background loop that keeps requesting session verification while the core's verify flag stays
 * set, waiting longer after each request. When the session controller stops running, the loop
 * clears that flag itself and exits.
 */
package com.garbevan;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class SessionVerifyThread extends Thread {
	final GarbevanCore core;

	SessionVerifyThread(GarbevanCore core) {
		this.core = core;
	}

    @Override
    public void run() {
        while (core.isVerifyThreadValid) {
            if (core.mIsSessionControllerRunning) {
                core.requestVerifySession();
                // The shared static delay moves up one level before each sleep; starting from
                // LEVEL0, the waits are 15000, 30000 and then 60000 ms from then on.
                GarbevanCore.verifyRetryDelayTimeMillis = GarbevanCore.verifyRetryDelayTimeMillis.next();
                try {
                    Thread.sleep(GarbevanCore.verifyRetryDelayTimeMillis.getDelayMillis());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt stops the thread through the core instead of ending the loop
                    // directly.
                    core.stopVerifyThread();
                }
            } else {
                PNLog.w(LogFilter.SESSION_CONTROLLER, "Stop verify thread.");
                core.isVerifyThreadValid = false;
            }
        }
    }
}
