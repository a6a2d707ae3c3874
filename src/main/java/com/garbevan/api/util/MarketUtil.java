/*
 * Recognises two market URL schemes by their prefix and opens a URL with an ACTION_VIEW intent,
 * building a market search URL from a package name.
 */
package com.garbevan.api.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtil {

	private static final String ANDROID_MARKET_PREFIX = "market://search?q=pname:";
	private static final String AUONE_MARKET_PREFIX = "auonemkt://details?id=";

	public static boolean isAndroidMarketApp(String url) {
		// indexOf returning 0 means the url starts with the prefix; a null url gives false.
		return url != null && url.indexOf(ANDROID_MARKET_PREFIX) == 0;
	}

	public static boolean isAuoneMarket(String url) {
		return url != null && url.indexOf(AUONE_MARKET_PREFIX) == 0;
	}

	/**
	 * Opens the url in the market app. Throws ActivityNotFoundException when no app handles it.
	 */
	public static void gotoAndroidMarket(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets startActivity work from a context that is not an Activity, such as an
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void searchAndroidMarketForPackage(Context context, String packageName) {
		gotoAndroidMarket(context, ANDROID_MARKET_PREFIX + packageName);
	}
}
