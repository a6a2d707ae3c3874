package com.garbevan.ui.parts;

import com.garbevan.ui.util.BitmapUtil;

final class SplashImageLoadTask implements Runnable {
	SplashImageLoadTask(final SplashDialog dialog) {
		this.dialog = dialog;
	}

	public final void run() {
		// Runs on a background thread and sets mImage, which show() polls, or mLoadFailed.
		dialog.mImage = BitmapUtil.getBitmapFromURL(android.net.Uri
				.parse(dialog.mSplash.getImageUrl()));
		dialog.mLoadFailed = dialog.mImage == null;
	}

	final SplashDialog dialog;
}
