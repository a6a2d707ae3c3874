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
		return getHomeScreenURL().replace(HOME_SCREEN_URL,
				ACHIEVEMENTS_SCREEN_URL);
	}

	public static String getHomeScreenURL() {
		GarbevanController GarbevanController = com.garbevan.GarbevanController
				.getInstance();
		return (GarbevanController == null) ? null
				: com.garbevan.GarbevanController.getInstance()
						.getWebUiResourceUpdateManager().getHomeScreenUrl();
	}

	public static String getInLobbyScreenURL() {
		return getHomeScreenURL().replace(HOME_SCREEN_URL, INLOBBY_SCREEN_URL);
	}

	public static String getLeaderboardsScreenURL() {
		return getHomeScreenURL().replace(HOME_SCREEN_URL, LEADERBOARDS_SCREEN_URL);
	}

	public static String getNetworkMatchScreenURL() {
		return getHomeScreenURL().replace(HOME_SCREEN_URL, NETWORKMATCH_SCREEN_URL);
	}

	public static String getPrivacyPolicyScreenURL() {
		if (GarbevanController.getInstance().getConfig()
				.isIMEILoginDisabled() == true) {
			return getHomeScreenURL().replace(HOME_SCREEN_URL,
					PRIVACY_POLICY_SCREEN_WITH_USERKEY_URL);
		} else {
			return getHomeScreenURL().replace(HOME_SCREEN_URL,
					PRIVACY_POLICY_SCREEN_URL);
		}
	}

	public static String getRegistrationScreenURL() {
		if (GarbevanController.getInstance().getConfig()
				.isIMEILoginDisabled() == true) {
			return getHomeScreenURL().replace(HOME_SCREEN_URL,
					REGISTRATION_SCREEN_WITH_USERKEY_URL);
		} else {
			return getHomeScreenURL().replace(HOME_SCREEN_URL,
					REGISTRATION_SCREEN_URL);
		}
	}

	public static String getSettingsScreenURL() {
		return getHomeScreenURL().replace(HOME_SCREEN_URL, SETTINGS_SCREEN_URL);
	}
}
