/*
 * Callback for one funnel-step send started by FunnelSendTask. It saves the step's outcome in the
 * current user's funnel state and forwards each event to any listener registered in
 * mTrackFunnelListener under that step. It also decides what runs next. An exception or an
 * ordinary failure releases mTrackFunnelSemaphore. Success, and a failure for an invalid step,
 * instead post mSynchronizeFunnelSteps on mHandler after 1000 ms.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.User;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class FunnelTrackListener extends NullUserManagerListener {
	private final String funnelStep;
	final FunnelSendTask sendTask;

	FunnelTrackListener(FunnelSendTask sendTask, String funnelStep) {
		this.sendTask = sendTask;
		this.funnelStep = funnelStep;
	}

	@Override
	public final void onException(Exception e) {
		PNLog.w(LogFilter.FUNNEL, "Exception " + this.funnelStep + ".");
		if (e != null && e.getMessage() != null) PNLog.w(LogFilter.FUNNEL, "message " + e.getMessage());
		// The semaphore is released before the registered listener is called, so an exception
		// thrown by that listener cannot leave it held.
		this.sendTask.reportManager.mTrackFunnelSemaphore.release();
		if (this.sendTask.reportManager.mTrackFunnelListener.containsKey(this.funnelStep)) {
			if (this.sendTask.reportManager.mTrackFunnelListener.get(this.funnelStep) != null) {
				this.sendTask.reportManager.mTrackFunnelListener.get(this.funnelStep).onException(e);
			}
		}
	}

	@Override
	public final void onFailure(GarbevanError garbevanError) {
		PNLog.d(LogFilter.FUNNEL, "Fialure " + this.funnelStep);
		GarbevanController controller = GarbevanController.getInstance();
		// Only this exact server message marks the step INVALID. This branch does not release the
		// semaphore and schedules synchronization again, as success does.
		if (garbevanError.message.equals("invalid parameter: step")) {
			PNLog.d(LogFilter.FUNNEL, "set invalid of funnel state.");
			controller.getCurrentUser().saveFunnelState(controller.getAppContext(), this.funnelStep, User.FunnelState.INVALID);
			this.sendTask.reportManager.mHandler.postDelayed(this.sendTask.reportManager.mSynchronizeFunnelSteps, 1000);
		} else {
			PNLog.w(LogFilter.FUNNEL, "onFailure. " + garbevanError.getErrorMessage());
			this.sendTask.reportManager.mTrackFunnelSemaphore.release();
		}
		if (this.sendTask.reportManager.mTrackFunnelListener.containsKey(this.funnelStep)) {
			if (this.sendTask.reportManager.mTrackFunnelListener.get(this.funnelStep) != null) {
				this.sendTask.reportManager.mTrackFunnelListener.get(this.funnelStep).onFailure(garbevanError);
			}
		}
	}

	@Override
	public final void onUserTrackFunnelSuccess(String step) {
		PNLog.d(LogFilter.FUNNEL, "Success " + step);
		GarbevanController controller = GarbevanController.getInstance();
		// The state is saved under the step the callback passes in, while the registered listener
		// is looked up and called with the step this listener was built for.
		controller.getCurrentUser().saveFunnelState(controller.getAppContext(), step, User.FunnelState.SENT);
		if (this.sendTask.reportManager.mTrackFunnelListener.containsKey(this.funnelStep)) {
			if (this.sendTask.reportManager.mTrackFunnelListener.get(this.funnelStep) != null) {
				this.sendTask.reportManager.mTrackFunnelListener.get(this.funnelStep).onUserTrackFunnelSuccess(this.funnelStep);
			}
		}
		this.sendTask.reportManager.mHandler.postDelayed(this.sendTask.reportManager.mSynchronizeFunnelSteps, 1000);
	}
}
