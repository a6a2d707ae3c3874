/*
 * Builds web UI screen URLs from the home screen URL supplied by the controller's
 * WebUiResourceUpdateManager, swapping "index.html" for each page's file name. Every getter
 * returns null when there is no controller instance or no home URL. Registration and privacy
 * policy switch to their userkey pages when the config reports IMEI login disabled, and the config
 * is read on each call.
 */
package com.garbevan.api.networklmpl.http;

import com.garbevan.GarbevanController;

public class ScreenURLs {
	private static final String HOME_SCREEN_URL;

	private static final String INLOBBY_SCREEN_URL;
	private static final String NETWORKMATCH_SCREEN_URL;
	private static final String LEADERBOARDS_SCREEN_URL;
	private static final String ACHIEVEMENTS_SCREEN_URL;
	private static final String SETTINGS_SCREEN_URL;
	private static final String REGISTRATION_SCREEN_URL;
	private static final String REGISTRATION_SCREEN_WITH_USERKEY_URL;
	private static final String PRIVACY_POLICY_SCREEN_URL;
	private static final String PRIVACY_POLICY_SCREEN_WITH_USERKEY_URL;

	static {
		HOME_SCREEN_URL = "index.html";
		INLOBBY_SCREEN_URL = "inlobby.html";
		NETWORKMATCH_SCREEN_URL = "networkmatch.html";
		LEADERBOARDS_SCREEN_URL = "leaderboards.html";
		ACHIEVEMENTS_SCREEN_URL = "achievements.html";
		SETTINGS_SCREEN_URL = "settings.html";
		REGISTRATION_SCREEN_URL = "startup.html";
		REGISTRATION_SCREEN_WITH_USERKEY_URL = "startup_userkey.html";
		PRIVACY_POLICY_SCREEN_URL = "privacy_policy.html";
		PRIVACY_POLICY_SCREEN_WITH_USERKEY_URL = "privacy_policy_userkey.html";
	}

	public static String getAchievementsScreenURL() {
		return screenURL(ACHIEVEMENTS_SCREEN_URL);
	}

	public static String getHomeScreenURL() {
		GarbevanController GarbevanController = com.garbevan.GarbevanController
				.getInstance();
		// Returns null instead of dereferencing a missing controller.
		return (GarbevanController == null) ? null
				: com.garbevan.GarbevanController.getInstance()
						.getWebUiResourceUpdateManager().getHomeScreenUrl();
	}

	/**
	 * Example: home "/web/index.html" gives "/web/leaderboards.html" for the leaderboards page.
	 * replace changes every occurrence, and a home URL without "index.html" comes back unchanged.
	 */
	private static String screenURL(String page) {
		String home = getHomeScreenURL();
		return (home == null) ? null : home.replace(HOME_SCREEN_URL, page);
	}

	public static String getInLobbyScreenURL() {
		return screenURL(INLOBBY_SCREEN_URL);
	}

	public static String getLeaderboardsScreenURL() {
		return screenURL(LEADERBOARDS_SCREEN_URL);
	}

	public static String getNetworkMatchScreenURL() {
		return screenURL(NETWORKMATCH_SCREEN_URL);
	}

	public static String getPrivacyPolicyScreenURL() {
		if (GarbevanController.getInstance() == null) {
			return null;
		}
		if (GarbevanController.getInstance().getConfig()
				.isIMEILoginDisabled() == true) {
			return screenURL(PRIVACY_POLICY_SCREEN_WITH_USERKEY_URL);
		} else {
			return screenURL(PRIVACY_POLICY_SCREEN_URL);
		}
	}

	public static String getRegistrationScreenURL() {
		if (GarbevanController.getInstance() == null) {
			return null;
		}
		if (GarbevanController.getInstance().getConfig()
				.isIMEILoginDisabled() == true) {
			return screenURL(REGISTRATION_SCREEN_WITH_USERKEY_URL);
		} else {
			return screenURL(REGISTRATION_SCREEN_URL);
		}
	}

	public static String getSettingsScreenURL() {
		return screenURL(SETTINGS_SCREEN_URL);
	}
}
