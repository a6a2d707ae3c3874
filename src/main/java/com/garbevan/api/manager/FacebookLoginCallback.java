/*
 * Adapts the Facebook SDK login dialog to a FacebookManagerListener. Each SDK callback reports
 * exactly one outcome (cancel, success or failure) and then calls onComplete, so the listener
 * always gets a closing call after the outcome.
 */
package com.garbevan.api.manager;

import android.os.Bundle;

import com.garbevan.InternalSettings;
import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class FacebookLoginCallback implements com.facebook.android.Facebook.DialogListener {

	private final FacebookManagerListener listener;

	FacebookLoginCallback(FacebookManagerListener facebookListener) {
		listener = facebookListener;
	}

	public final void onCancel() {
		PNLog.d(LogFilter.SOCIAL, "onCancel has been called by Facebook SDK.");
		listener.onFacebookLoginCancel();
		listener.onComplete();
	}

	public final void onComplete(Bundle values) {
		InternalSettings settings = GarbevanController.getInstance().getInternalSettings();
		// The access token and expiry are stored with the app ID before success is reported, so
		// the listener can already read them from InternalSettings.
		settings.setFacebookKeys(InternalSettings.mFacebookAppID, values.getString("access_token"), values.getString("expires_in"));
		listener.onFacebookLoginSuccess();
		listener.onComplete();
	}

	public final void onError(com.facebook.android.DialogError e) {
		// A null error is logged as "NULL". The listener gets a fixed message, not the SDK's own.
		PNLog.w(LogFilter.SOCIAL, new StringBuilder("onError has been called by Facebook SDK. error is ").append(e == null ? "NULL" : e.getMessage()).toString());
		listener.onFacebookLoginFailure("onError has been called by Facebook SDK.");
		listener.onComplete();
	}

	public final void onFacebookError(com.facebook.android.FacebookError e) {
		PNLog.w(LogFilter.SOCIAL, new StringBuilder("onFacebookError has been called by Facebook SDK. error is ").append(e == null ? "NULL" : e.getMessage()).toString());
		listener.onFacebookLoginFailure("onFacebookError has been called by Facebook SDK.");
		listener.onComplete();
	}

}
