/*
 * Stand-in (stubs/sdk) for the Facebook Android SDK's Facebook class, with
 * only the members FacebookManager calls. Signing in shows no dialog: it completes at once with a
 * token "fbstandin.<account>.<nonce>" that the game server stand-in (stubs/server) accepts on its
 * Graph and social paths. The account number is made once per installation and kept in the
 * application's preferences, so later sign-ins are the same Facebook user.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SecureRandom;

public class Facebook {

	private final String mAppId;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/** Reports to the listener on the main thread, as the real dialog does. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		final Bundle values = new Bundle();
		if (activity != null) {
			SharedPreferences prefs = activity.getSharedPreferences("com.facebook.android.Facebook", Context.MODE_PRIVATE);
			SecureRandom random = new SecureRandom();
			String account = prefs.getString("account", null);
			if (account == null) {
				account = String.valueOf(100000000L + (random.nextLong() & 0x7fffffffL));
				prefs.edit().putString("account", account).commit();
			}
			values.putString("access_token", "fbstandin." + account + "." + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
			values.putString("expires_in", "0");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (values.isEmpty()) {
					listener.onError(new DialogError("no activity to sign in from (app " + mAppId + ")"));
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	/** The token lives only in the caller's settings, so there is nothing to expire. */
	public String logout(Context context) throws MalformedURLException, IOException {
		return "true";
	}

	/** The stand-in starts no activity, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * As FacebookLoginCallback implements it: onComplete with access_token and expires_in, or a
	 * cancel, a dialog error or a Facebook error.
	 */
	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}
}
