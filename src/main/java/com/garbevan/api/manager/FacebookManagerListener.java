/*
 * Sign-in reports success, cancel or a failure message. Link and unlink pass back the user's
 * UserModel, and verify passes the account id, username, access token and verified flag.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.UserModel;

/**
 * Callbacks for FacebookManager requests and for the Facebook sign-in dialog.
 */
public interface FacebookManagerListener extends ManagerListener {

	public void onFacebookLoginSuccess();

	public void onFacebookLoginCancel();

	public void onFacebookLoginFailure(String message);

	public void onFacebookLinkSuccess(UserModel user);

	public void onFacebookUnlinkSuccess(UserModel user);

	public void onFacebookVerifySuccess(String id, String username, String accessToken, boolean verified);

	public void onFacebookImportGraphSuccess();

}
