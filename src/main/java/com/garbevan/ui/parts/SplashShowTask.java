package com.garbevan.ui.parts;

/**
 * Calls SplashDialog.show() again after the retry delay set in show().
 */
final class SplashShowTask implements Runnable {
	SplashShowTask(final SplashDialog thisIn) {
		this.thisIn = thisIn;
	}

	public final void run() {
		thisIn.show();
	}

	final SplashDialog thisIn;
}
