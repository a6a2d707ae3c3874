/*
 * When a web UI resource update check fails or throws, logs the cause and schedules another check
 * one minute later on the main looper. The retry runnable gets this same listener, so failures
 * keep retrying every minute until a check stops failing or the session is no longer active when
 * the retry fires.
 */
package com.garbevan;

import android.os.Handler;

import com.garbevan.api.manager.WebUiResourceUpdateManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class UpdateCheckRetryListener extends WebUiResourceUpdateManagerListener {
	final GarbevanCoreSessionManagerListener listener;

	UpdateCheckRetryListener(GarbevanCoreSessionManagerListener listener) {
		this.listener = listener;
	}

	private void scheduleRetry() {
		final GarbevanController controller = GarbevanController.getInstance();
		Handler handler = new Handler(controller.getAppContext().getMainLooper());
		Runnable runnable = new UpdateCheckRunnable(this, controller, this);
		// 60 * 1000 is 60000 ms, so there is one retry per minute.
		final int delayMillis = 60 * 1000;
		handler.postDelayed(runnable, delayMillis);
	}

	@Override
    public void onFailed(GarbevanError error) {
        PNLog.w(LogFilter.SESSION_CONTROLLER, (error == null) ? "GarbevanError is null" : error.message);
        scheduleRetry();
    }

    @Override
    public void onException(Exception exception)
    {
        exception.printStackTrace();
        scheduleRetry();
    }
}
