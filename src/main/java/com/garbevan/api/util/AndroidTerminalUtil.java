package com.garbevan.api.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AndroidTerminalUtil {

	/**
	 * The device id of the phone, or the ANDROID_ID where the phone gives none. Null without an
	 * activity.
	 */
	public static String getImei(Activity activity) {
		if (activity == null) {
			return null;
		}
		String id = null;
		try {
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			id = manager.getDeviceId();
		} catch (Exception e) {
			// no permission or no phone
		}
		if (id == null) {
			id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static int getDisplayWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
