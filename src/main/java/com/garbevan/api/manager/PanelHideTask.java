/*
 * Runnable posted 500 ms after the panel animation ends; it flushes the NotificationManager
 * reached through the animation listener.
 */
package com.garbevan.api.manager;

final class PanelHideTask implements Runnable {
	final PanelAnimationListener animationListener;
	PanelHideTask(PanelAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	@Override
    public final void run() {
		this.animationListener.notificationManager.flush();
	}
}
