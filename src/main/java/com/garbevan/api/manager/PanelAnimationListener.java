/*
 * Tracks the notification panel's animation in its NotificationManager: the running flag is set on
 * start and cleared on end.
 */
package com.garbevan.api.manager;

import android.view.View;
import android.view.animation.Animation;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class PanelAnimationListener implements Animation.AnimationListener {
	final NotificationManager notificationManager;
	PanelAnimationListener(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	@Override
    public final void onAnimationEnd(Animation animation) {
		this.notificationManager.setAnimationRunning(false);
		if (notificationManager.mNotificationPanel != null) {
			notificationManager.mNotificationPanel.setVisibility(View.INVISIBLE);
			// When the animation ends, the panel is made invisible first, and only 500 ms later
			// does PanelHideTask flush the manager.
			notificationManager.mNotificationPanel.postDelayed(new PanelHideTask(this), 500);
		} else {
			PNLog.e(LogFilter.NOTIFICATION, "onAnimationEnd. mNotificationPanel is null");
		}
	}

	@Override
    public final void onAnimationRepeat(Animation animation) {
	}

	@Override
    public final void onAnimationStart(Animation animation) {
		this.notificationManager.setAnimationRunning(true);
	}
}
