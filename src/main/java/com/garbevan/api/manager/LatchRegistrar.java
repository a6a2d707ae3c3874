/*
 * Runs on the main looper to hand a waiting UpdateResourcesTask's latch to the manifest check. The
 * latch is released at once if the check has already finished; otherwise it is stored for
 * ManifestCheckTask to count down.
 */
package com.garbevan.api.manager;

import java.util.concurrent.CountDownLatch;

final class LatchRegistrar implements Runnable {

	private final CountDownLatch latch;
	final UpdateResourcesTask task;

	LatchRegistrar(UpdateResourcesTask updateResourcesTask,
			CountDownLatch latch) {
		this.task = updateResourcesTask;
		this.latch = latch;
	}

	public final void run() {
		if (!task.manager.canceled) {
			if (task.manager.mIsUpdateChecked) {
				latch.countDown();
			} else {
				task.manager.checkResourceLatch = latch;
			}
		}
	}

}
