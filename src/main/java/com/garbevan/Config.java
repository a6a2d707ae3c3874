package com.garbevan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.garbevan.util.MiscUtil;

/**
 * Settings a game hands to the SDK: its key and secret on the Garbevan server, its title, and
 * the features it uses. The game sets only what the constructor takes; everything else keeps the
 * defaults below, and the version is the package's versionName.
 */
public class Config {

	/** Path of the bundled offline settings plist, read by the master data when offline. */
	public static String mPlistPath = "PNOfflineSettings.plist";

	private static final String DEFAULT_GAME_VERSION = "1.0.0";

	private Context mGameContext;
	private String mGameKey;
	private String mGameSecret;
	public String mGameTitle;
	public String mGameVersion;
	public Bitmap mGameBackground;

	public int mMinNumberOfMatch = 2;
	public int mMaxNumberOfMatch = 2;
	/** Seconds after which a quick match starts with the players found so far; 0 never. */
	public int mQuickMatchTimeLimit = 0;
	/** Slowest peer round trip in milliseconds that a match accepts. */
	public int mRTTThreshold = 500;

	private int mCustomUIResourceID = -1;
	private String mCustomManifestURL = null;

	private boolean mIMEILoginDisabled = false;
	private boolean mAchievementEnabled = true;
	private boolean mItemsEnabled = true;
	private boolean mLeaderboardsEnabled = true;
	private boolean mLobbyEnabled = true;
	private boolean mInternetMatchEnabled = true;
	private boolean mNearbyMatchEnabled = true;
	private boolean mStoreEnabled = true;
	private boolean mQuickMatchOnly = false;
	private boolean mShowAchievementNotification = true;
	private boolean mShowLoginNotification = true;
	private boolean mShowRegistrationAutomatically = false;
	private boolean mShowVersionUpNotification = true;
	private boolean mDisplayPrivacyPolicyViewAtLaunch = false;

	public Config(Context gameContext, String gameKey, String gameSecret, String gameTitle, Bitmap gameBackground) {
		mGameContext = gameContext;
		mGameKey = gameKey;
		mGameSecret = gameSecret;
		mGameTitle = gameTitle;
		mGameBackground = gameBackground;
		mGameVersion = DEFAULT_GAME_VERSION;
		try {
			String versionName = gameContext.getPackageManager()
					.getPackageInfo(gameContext.getPackageName(), 0).versionName;
			if (versionName != null) {
				mGameVersion = versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Context getGameContext() {
		return mGameContext;
	}

	public String getGameKey() {
		return mGameKey;
	}

	public String getGameSecret() {
		return mGameSecret;
	}

	public String getOSVersion() {
		return MiscUtil.getOSVersion();
	}

	/**
	 * -1 until set: the SDK then uses its default web UI resource.
	 */
	public int getCustomUIResourceID() {
		return mCustomUIResourceID;
	}

	public void setCustomUIResourceID(int resourceId) {
		mCustomUIResourceID = resourceId;
	}

	/**
	 * null: the web UI manifest URL of the game's server settings is used.
	 */
	public String getCustomManifestURL() {
		return mCustomManifestURL;
	}

	public int getRTTThreshold() {
		return mRTTThreshold;
	}

	public boolean isIMEILoginDisabled() {
		return mIMEILoginDisabled;
	}

	public boolean isAchievementEnabled() {
		return mAchievementEnabled;
	}

	public boolean isItemsEnabled() {
		return mItemsEnabled;
	}

	public boolean isLeaderboardsEnabled() {
		return mLeaderboardsEnabled;
	}

	public boolean isLobbyEnabled() {
		return mLobbyEnabled;
	}

	public boolean isInternetMatchEnabled() {
		return mInternetMatchEnabled;
	}

	public boolean isNearbyMatchEnabled() {
		return mNearbyMatchEnabled;
	}

	public boolean isStoreEnabled() {
		return mStoreEnabled;
	}

	public boolean isQuickMatchOnly() {
		return mQuickMatchOnly;
	}

	public boolean shouldShowAchievementNotification() {
		return mShowAchievementNotification;
	}

	public boolean shouldShowLoginNotification() {
		return mShowLoginNotification;
	}

	public boolean shouldShowRegistrationAutomaticallly() {
		return mShowRegistrationAutomatically;
	}

	public boolean shouldShowVersionUpNotification() {
		return mShowVersionUpNotification;
	}

	public boolean canDisplayPrivacyPolicyViewAtLaunch() {
		return mDisplayPrivacyPolicyViewAtLaunch;
	}
}
