/*
 * Receives the outcome of a user-key generation request started by GenerateUserKeyRunnable. On
 * failure or exception it logs a warning and reposts the activity's generateUserkeyRunnable after
 * GENERATE_USERKEY_DELAY_TIME_MILLIS, so generation is retried with no cap on attempts. On success
 * it decrypts the key, stores it for the current user and begins login.
 */
package com.garbevan;

import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.util.Aes256;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class GenerateUserKeyListener extends NullSessionManagerListener {

	final GenerateUserKeyRunnable parentRunnable;
	private final GarbevanController controller;
	
	GenerateUserKeyListener(GenerateUserKeyRunnable parentRunnable,
			GarbevanController controller) {
		super();
		this.parentRunnable = parentRunnable;
		this.controller = controller;
	}
	
	public void onFailure(GarbevanError error) {
		PNLog.w(LogFilter.ACTIVITY, "SessionManager.generateUserKey is failed. " + ((error == null) ? "" : error.message));
		parentRunnable.activity.mHandler.postDelayed(parentRunnable.activity.generateUserkeyRunnable, 
				GarbevanActivity.GENERATE_USERKEY_DELAY_TIME_MILLIS);
	}

	public void onException(Exception e) {
		PNLog.w(LogFilter.ACTIVITY, "SessionManager.generateUserKey is failed. " + ((e == null) ? "" : e.getMessage()));
		parentRunnable.activity.mHandler.postDelayed(parentRunnable.activity.generateUserkeyRunnable, 
				GarbevanActivity.GENERATE_USERKEY_DELAY_TIME_MILLIS);
	}
	
	public void onGeneratedUserKey(String encryptedUserKey) {
		// The key arrives encrypted; it is decrypted with the game secret from the config before
		// being stored.
		String userKey = Aes256.decryptString(controller.getConfig().getGameSecret(), encryptedUserKey);
		Preferences.saveUserKey(controller.getAppContext(), userKey,
				controller.getCurrentUser().getStringUserId());
		
		// Login starts only after the key has been saved under the current user id.
		parentRunnable.activity.startToLogin();
	}
}
