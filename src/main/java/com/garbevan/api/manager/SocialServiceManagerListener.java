/*
 * Receives the results of SocialServiceManager's token, link and unlink requests, each with a
 * model built from the response.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.TokensModel;
import com.garbevan.api.networklmpl.http.models.UserModel;

/**
 * Callbacks for SocialServiceManager requests.
 */
public interface SocialServiceManagerListener extends ManagerListener {

	public void onTokensSuccess(TokensModel tokens);

	/**
	 * SocialLinkTask builds this user from the response's "user" object.
	 */
	public void onLinkSuccess(UserModel user);

	public void onUnlinkSuccess(UserModel user);

}
