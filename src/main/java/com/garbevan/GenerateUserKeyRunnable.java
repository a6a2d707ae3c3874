/*
 * Asks the session manager for a new user key, stamped with the current Unix time. The listener
 * holds this runnable so that a failure can reschedule generation.
 */
package com.garbevan;

import com.garbevan.util.MiscUtil;

final class GenerateUserKeyRunnable implements Runnable {

	final GarbevanActivity activity;
	
	GenerateUserKeyRunnable(GarbevanActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		GarbevanController controller = GarbevanController.getInstance();
		controller.getSessionManager().generateUserKey(
	    		controller.getConfig(), MiscUtil.getUnixTime(),
	    		new GenerateUserKeyListener(this, controller));
	}
}
