/*
 * Runs after a splash image tap: reports the visit by passing the splash id, as a string, to the
 * splash manager's pingVisited, then hands the splash's link URL to MarketUtil.gotoAndroidMarket
 * with the application context.
 */
package com.garbevan.ui.parts;

import com.garbevan.GarbevanController;
import com.garbevan.api.util.MarketUtil;

final class SplashLinkOpenTask implements Runnable {
	SplashLinkOpenTask(final SplashImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public final void run() {
		GarbevanController
				.getInstance()
				.getSplashManager()
				.pingVisited(
						String.valueOf(clickListener.dialog.mSplash
								.getSplashId()));
		MarketUtil.gotoAndroidMarket(
				GarbevanController.getInstance().getAppContext(),
				clickListener.dialog.mSplash.getLinkUrl());
	}

	final SplashImageClickListener clickListener;
}
