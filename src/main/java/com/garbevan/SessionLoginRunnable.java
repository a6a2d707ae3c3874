package com.garbevan;

final class SessionLoginRunnable implements Runnable {
	final GarbevanCore core;

	SessionLoginRunnable(GarbevanCore core) {
		this.core = core;
	}

    @Override
    public void run() {
        // Are we supposed to be running?
        if (core.mIsSessionControllerRunning) {
            core.login(); // kick off the login process
        }
    }
}
