/*
 * Accepts SocialServiceManagerListener results without using them: token and user results are
 * dropped and each success just calls delegateOnComplete.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.TokensModel;
import com.garbevan.api.networklmpl.http.models.UserModel;

/**
 * Ignores social results; on success it only tells the delegate, if any, that it is complete.
 */
public class NullSocialServiceManagerListener extends NullManagerListener implements SocialServiceManagerListener {

	/**
	 * Same as passing false for useGarbevanListener.
	 */
	public NullSocialServiceManagerListener() { super(false); }
	public NullSocialServiceManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullSocialServiceManagerListener(ManagerListener delegate) { super(delegate); }

	/**
	 * The tokens are not kept; a caller needing them must use another listener.
	 */
	@Override
	public void onTokensSuccess(TokensModel tokens) {
		delegateOnComplete();
	}

	@Override
	public void onLinkSuccess(UserModel user) {
		delegateOnComplete();
	}

	@Override
	public void onUnlinkSuccess(UserModel user) {
		delegateOnComplete();
	}

}
