/*
 * When tokens arrive, passes them to FacebookManager.verifyToken along with the delegate, which
 * must be a FacebookManagerListener, and then completes the delegate.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.TokensModel;

final class FacebookTokenCallback extends NullSocialServiceManagerListener {

	final FacebookManager manager;

	FacebookTokenCallback(FacebookManager manager,
			ManagerListener listener) {
		super(listener);
		this.manager = manager;
	}

	public final void onTokensSuccess(TokensModel model) {
		manager.verifyToken(model, (FacebookManagerListener) delegate);
		delegateOnComplete();
	}

}
