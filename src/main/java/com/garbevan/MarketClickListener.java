/*
 * Opens the market search for this activity's own package name when clicked, using the application
 * context.
 */
package com.garbevan;

import android.view.View;

import com.garbevan.api.util.MarketUtil;

final class MarketClickListener implements View.OnClickListener {

	final NewVersionNotifyRunnable parentRunnable;
	
	MarketClickListener(NewVersionNotifyRunnable parentRunnable) {
		this.parentRunnable = parentRunnable;
	}
	
	public final void onClick(View v) {
		MarketUtil.searchAndroidMarketForPackage(
				parentRunnable.activity.getApplicationContext(), 
				parentRunnable.activity.getPackageName());

	}
	
}
