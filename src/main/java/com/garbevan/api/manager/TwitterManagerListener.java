/*
 * Receives the results of Twitter login, verify, link, unlink, friend graph import and post
 * requests, one success method for each.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONObject;

/**
 * Callbacks for TwitterManager requests.
 */
public interface TwitterManagerListener extends ManagerListener {

	public void onTwitterLoginSuccess(String token, String tokenSecret);

	/**
	 * Unlike onTwitterLinkSuccess, this hands over the Twitter user as a raw JSON object rather
	 * than a UserModel.
	 */
	public void onTwitterVerifySuccess(int userId, String screenName, String displayName, boolean newRegister, JSONObject twitterUser);

	public void onTwitterLinkSuccess(int userId, String screenName, String displayName, boolean newRegister, UserModel user);

	public void onTwitterUnlinkSuccess(UserModel user);

	public void onTwitterImportGraphSuccess();

	public void onTwitterSaySuccess();

}
