package com.garbevan.ui.parts;

import com.garbevan.ui.util.BitmapUtil;

final class SplashImageLoadTask implements Runnable {
	SplashImageLoadTask(final SplashDialog thisIn) {
		this.thisIn = thisIn;
	}

	public final void run() {
		// Runs on a background thread and sets mImage, which show() polls.
		thisIn.mImage = BitmapUtil.getBitmapFromURL(android.net.Uri
				.parse(thisIn.mSplash.getImageUrl()));
	}

	final SplashDialog thisIn;
}
