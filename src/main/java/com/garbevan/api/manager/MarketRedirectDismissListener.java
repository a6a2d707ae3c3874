/*
 * When the update dialog is dismissed, sends the user to the market URL from the stored game
 * information. If it can't, it reports the reason to ForceUpdateManager.
 */
package com.garbevan.api.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;

import com.garbevan.GarbevanController;
import com.garbevan.api.util.MarketUtil;
import com.garbevan.api.util.Preferences;

final class MarketRedirectDismissListener implements DialogInterface.OnDismissListener {

	private final GarbevanController controller;
	final ForceUpdateManager manager;

	MarketRedirectDismissListener(ForceUpdateManager forceUpdateManager,
			GarbevanController controller) {
		this.manager = forceUpdateManager;
		this.controller = controller;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		Context context = GarbevanController.getInstance().getAppContext();
		String url = Preferences.getGameInfomation(context).getMarketURL();
		// A null URL calls notFoundMarketURL. A URL that both isAndroidMarketApp and isAuoneMarket
		// reject does nothing.
		if (url != null) {
			if (manager.isAndroidMarketApp(url)
					|| manager.isAuoneMarket(url)) {
				try {
					// The update-state flag is set before the market is opened. The
					// updating-dialog flag is cleared only after the market activity starts. If no
					// activity can handle the URL, notFoundMarketApp gets it.
					Preferences.enableUpdateStateFlag(context);
					MarketUtil.gotoAndroidMarket(context, url);
					controller.setShowUpdatingDialog(false);
				} catch (ActivityNotFoundException e) {
					manager.notFoundMarketApp(url);
				}
			}
		} else {
			manager.notFoundMarketURL();
		}
	}

}
