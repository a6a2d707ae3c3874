package com.garbevan.ui.parts;

import android.view.View;

import com.garbevan.GarbevanController;

final class SplashImageClickListener implements View.OnClickListener {
	SplashImageClickListener(final SplashDialog thisIn) {
		this.thisIn = thisIn;
	}

	/**
	 * Dismisses the splash and notifies the listener. When a link URL exists, opening it is posted
	 * to the main activity's looper.
	 */
	public final void onClick(final android.view.View view) {
		this.thisIn.dismiss();
		this.thisIn.mListener.onTouchSplash();
		if (this.thisIn.mSplash.getLinkUrl() != null) {
			final android.os.Handler handler = new android.os.Handler(
					GarbevanController.getMainActivity().getMainLooper());
			handler.post(new SplashLinkOpenTask(this));
		}
	}

	final SplashDialog thisIn;
}
