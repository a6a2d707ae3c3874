package com.garbevan;

import android.content.Context;
import android.content.res.Resources;

/**
 * SDK-wide settings of the platform. init reads them from the game's resources, looked up by
 * name as the default UI resource is (bool pn_use_privacy_policy, pn_use_full_name,
 * pn_use_garbevan_icon_on_notification; integer pn_force_update_type; color
 * pn_alert_button_color); a resource the game does not define keeps its default.
 */
public class PlatformConfig {

	private static PlatformConfig instance = new PlatformConfig();

	private boolean mUsePrivacyPolicy = false;
	private int mForceUpdateType = 0;
	private boolean mUseFullName = false;
	private boolean mUseGarbevanIconOnNotification = true;
	private boolean mUseOriginalAlertButtonColor = false;
	private int mGarbevanAlertButtonColor;

	private PlatformConfig() {}

	public static PlatformConfig getInstance() {
		return instance;
	}

	public void init(Context context) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int id = res.getIdentifier("pn_use_privacy_policy", "bool", pkg);
		if (id != 0) mUsePrivacyPolicy = res.getBoolean(id);
		id = res.getIdentifier("pn_force_update_type", "integer", pkg);
		if (id != 0) mForceUpdateType = res.getInteger(id);
		id = res.getIdentifier("pn_use_full_name", "bool", pkg);
		if (id != 0) mUseFullName = res.getBoolean(id);
		id = res.getIdentifier("pn_use_garbevan_icon_on_notification", "bool", pkg);
		if (id != 0) mUseGarbevanIconOnNotification = res.getBoolean(id);
		id = res.getIdentifier("pn_alert_button_color", "color", pkg);
		mUseOriginalAlertButtonColor = id != 0;
		if (id != 0) mGarbevanAlertButtonColor = res.getColor(id);
	}

	/**
	 * true: login waits until the privacy policy is agreed to.
	 */
	public boolean isUsePrivacyPolicy() {
		return mUsePrivacyPolicy;
	}

	/**
	 * 0: a new version is only recommended; 1: the game must be updated before it is used.
	 */
	public int getForceUpdateType() {
		return mForceUpdateType;
	}

	public boolean isUseFullName() {
		return mUseFullName;
	}

	public boolean isUseGarbevanIconOnNotification() {
		return mUseGarbevanIconOnNotification;
	}

	public boolean isUseOriginalAleartButtonColor() {
		return mUseOriginalAlertButtonColor;
	}

	public int getGarbevanAlertButtonColor() {
		return mGarbevanAlertButtonColor;
	}
}
