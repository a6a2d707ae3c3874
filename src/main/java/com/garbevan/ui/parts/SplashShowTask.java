/*
 * Runnable that calls show() on its SplashDialog; the dialog posts it for each loading retry.
 */
package com.garbevan.ui.parts;

final class SplashShowTask implements Runnable {
	SplashShowTask(final SplashDialog dialog) {
		this.dialog = dialog;
	}

	public final void run() {
		dialog.show();
	}

	final SplashDialog dialog;
}
