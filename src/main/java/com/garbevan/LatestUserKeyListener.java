/*
 * Handles the search for a stored user key. If none is found (null), the activity starts
 * generating a new key. Otherwise the found key is saved under the current user's id and login
 * begins.
 */
package com.garbevan;

import com.garbevan.api.util.Preferences;
import com.garbevan.api.util.UserKeyUtil.FindLatestUserKeyListener;

final class LatestUserKeyListener implements FindLatestUserKeyListener {

	final GarbevanActivity activity;
	private final GarbevanController controller;
	
	LatestUserKeyListener(GarbevanActivity activity, GarbevanController controller) {
		this.activity = activity;
		this.controller = controller;
	}
	
	public void onComplete(String userKey) {
		if (userKey == null)
			activity.startToGenerateUserkey();
		else {
			Preferences.saveUserKey(controller.getAppContext(), userKey, 
            		controller.getCurrentUser().getStringUserId());

			activity.startToLogin();
		}
    }	
}
