/*
 * Runnable that calls flush on its NotificationManager, so a flush can be posted or scheduled as a
 * task.
 */
package com.garbevan.api.manager;

final class NotificationFlushTask implements Runnable {
	NotificationFlushTask(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	final NotificationManager notificationManager;
	@Override
    public final void run() {
		notificationManager.flush();
	}
}
