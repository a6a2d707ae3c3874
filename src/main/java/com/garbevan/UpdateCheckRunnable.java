package com.garbevan;

import com.garbevan.api.manager.WebUiResourceUpdateManagerListener;

/**
 * Checks for resource update if the session is active
 */
final class UpdateCheckRunnable implements Runnable {
	private final WebUiResourceUpdateManagerListener listener;
	private final GarbevanController controller;
	final UpdateCheckRetryListener parent;

	UpdateCheckRunnable(UpdateCheckRetryListener parent, GarbevanController controller, WebUiResourceUpdateManagerListener listener) {
		this.parent = parent;
		this.controller = controller;
		this.listener = listener;
	}

    @Override
    public void run() {
        // Perform a check only if the session is active
        if (GarbevanCore.getInstance().hasActiveSession()) {
            // With no active session the retry is dropped, and nothing reschedules it from here;
            // the manifest URL is read when the check runs.
            controller.getWebUiResourceUpdateManager().checkIfUpdateAvaiableWithManifestUrl(
                    controller.getCurrentGame().getManifestUrl(),
                    listener);
        }
    }
}
