/*
 * Closes the splash activity when the splash is touched or touch-dismissed; the dialog callback
 * does nothing.
 */
package com.garbevan;

import com.garbevan.api.manager.SplashManagerListener;

final class SplashDismissListener implements SplashManagerListener {
	final SplashActivity activity;

	SplashDismissListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShowDialog() {
	}

    @Override
    public void onTouchDismissSplash() {
        activity.finish();
    }

    @Override
    public void onTouchSplash() {
        activity.finish();
    }
}
