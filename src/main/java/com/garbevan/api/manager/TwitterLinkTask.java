/*
 * Runs the access-token step of linking. A null token reports a sign-in failure and then
 * completion. A valid token is stored on the manager before the account is verified with a
 * TwitterLinkVerifyListener. In this class the listener is called only when one was given.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanError;
import com.garbevan.api.tasks.TwitterAccessTokenTask;
import com.garbevan.api.tasks.TwitterAccessTokenTask.TwitterAccessToken;

/**
 * Gets an access token, then verifies the account, before linking it to the Garbevan user.
 */
final class TwitterLinkTask extends TwitterAccessTokenTask {

	final TwitterManager manager;
	
	private final TwitterManagerListener listener;

	@Override
	protected final void onPostExecute(Exception e) {
		if (listener != null) listener.onException(e);
	}

	@Override
	protected final void onPostHttpExecute(Object result) {
		TwitterAccessToken accessToken = (TwitterAccessToken) result;
		if (accessToken == null) {
			if (listener == null) return;
			listener.onFailure(
					new GarbevanError(null, -1, "invalid_parameter",
							"twitter_signin_error",
							"Can't sing in to Twitter")
			);
			listener.onComplete();
		} else {
            // The tokens must be on the manager before verifyAccount runs, because
            // TwitterLinkVerifyListener later reads them from linkTask.manager to link the
            // account.
            manager.token = accessToken.oAuthToken;
            manager.tokenSecret = accessToken.oAuthTokenSecret;
			manager.verifyAccount(new TwitterLinkVerifyListener(this, listener));
		}
	}

    TwitterLinkTask(TwitterManager manager,
            String consumerKey, String consumerSecret, TwitterManagerListener callback) {
        super(consumerKey, consumerSecret);
        this.manager = manager;
        this.listener = callback;
    }
}
