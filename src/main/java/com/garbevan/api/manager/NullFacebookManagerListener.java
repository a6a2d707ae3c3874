/*
 * Lets a Facebook request run with no real handler: each success callback drops its arguments and
 * calls delegateOnComplete, while failure and completion callbacks are inherited from
 * NullManagerListener.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.UserModel;

/**
 * Ignores every Facebook result and only tells the delegate, if any, that it is complete.
 */
public class NullFacebookManagerListener extends NullManagerListener implements FacebookManagerListener {

	/**
	 * Same as passing false for useGarbevanListener.
	 */
	public NullFacebookManagerListener() { super(false); }
	public NullFacebookManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullFacebookManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onFacebookLoginSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onFacebookLoginCancel() {
		delegateOnComplete();
	}

	@Override
	public void onFacebookLoginFailure(String message) {
		// A failed login counts as completion too; the message is dropped and onFailure is not
		// called here.
		delegateOnComplete();
	}

	@Override
	public void onFacebookLinkSuccess(UserModel user) {
		delegateOnComplete();
	}

	@Override
	public void onFacebookUnlinkSuccess(UserModel user) {
		delegateOnComplete();
	}

	@Override
	public void onFacebookVerifySuccess(String id, String username, String accessToken, boolean verified) {
		delegateOnComplete();
	}

	@Override
	public void onFacebookImportGraphSuccess() {
		delegateOnComplete();
	}

}
