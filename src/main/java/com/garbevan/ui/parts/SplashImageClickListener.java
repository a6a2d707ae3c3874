/*
 * Closes the splash when its image is tapped and notifies mListener; if the splash has a link URL,
 * it posts SplashLinkOpenTask to the main activity's looper so the link opens on the main thread.
 */
package com.garbevan.ui.parts;

import android.view.View;

import com.garbevan.GarbevanController;

final class SplashImageClickListener implements View.OnClickListener {
	SplashImageClickListener(final SplashDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(final android.view.View view) {
		this.dialog.dismiss();
		this.dialog.mListener.onTouchSplash();
		if (this.dialog.mSplash.getLinkUrl() != null) {
			final android.os.Handler handler = new android.os.Handler(
					GarbevanController.getMainActivity().getMainLooper());
			handler.post(new SplashLinkOpenTask(this));
		}
	}

	final SplashDialog dialog;
}
