/*
 * Runnable that looks up the current user's unsent funnel step and, if one exists, sends it
 * through the ReportManager with a FunnelTrackListener for that step. If no step is left unsent,
 * it releases mTrackFunnelSemaphore at once.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;

final class FunnelSendTask implements Runnable {
	private FunnelSendTask(ReportManager reportManager) {
		this.reportManager = reportManager;
	}

	FunnelSendTask(ReportManager reportManager, byte unused) {
		this(reportManager);
	}

	final ReportManager reportManager;

	@Override
	public final void run() {
		GarbevanController controller = GarbevanController.getInstance();
		String step = controller.getCurrentUser().getUnsentFunnelStep(controller.getAppContext());
		if (step != null) {
			reportManager.sendFunnelStep(step, new FunnelTrackListener(this, step));
		} else {
			this.reportManager.mTrackFunnelSemaphore.release();
		}
	}
}
