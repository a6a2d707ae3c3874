/*
 * Lets a Twitter request run without handling its results: each success callback below discards
 * tokens, user data and flags such as newRegister, then calls delegateOnComplete; failure
 * callbacks come from NullManagerListener.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONObject;

/**
 * Ignores every Twitter success result and only tells the delegate, if any, that it is complete.
 */
public class NullTwitterManagerListener extends NullManagerListener implements TwitterManagerListener {

	/**
	 * Same as passing false for useGarbevanListener.
	 */
	public NullTwitterManagerListener() { super(false); }
	public NullTwitterManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullTwitterManagerListener(ManagerListener delegate) { super(delegate); }

	/**
	 * token and tokenSecret are not stored anywhere by this class.
	 */
	@Override
	public void onTwitterLoginSuccess(String token, String tokenSecret) {
		delegateOnComplete();
	}

	/**
	 * twitterUser JSON is ignored unread.
	 */
	@Override
	public void onTwitterVerifySuccess(int userId, String screenName, String displayName, boolean newRegister, JSONObject twitterUser) {
		delegateOnComplete();
	}

	@Override
	public void onTwitterLinkSuccess(int userId, String screenName, String displayName, boolean newRegister, UserModel user) {
		delegateOnComplete();
	}

	@Override
	public void onTwitterUnlinkSuccess(UserModel user) {
		delegateOnComplete();
	}

	@Override
	public void onTwitterImportGraphSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onTwitterSaySuccess() {
		delegateOnComplete();
	}

}
