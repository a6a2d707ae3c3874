/*
 * Exchanges consumer credentials for a Twitter access token. On success it stores the token and
 * secret on the manager and passes both to onTwitterLoginSuccess. A null token reports a sign-in
 * failure, and an exception goes to onException. The listener is called without a null check, so
 * one must be given.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanError;
import com.garbevan.api.tasks.TwitterAccessTokenTask;
import com.garbevan.api.tasks.TwitterAccessTokenTask.TwitterAccessToken;

final class TwitterSignInTask extends TwitterAccessTokenTask {

    final TwitterManager manager;
    
    private final TwitterManagerListener listener;

    @Override
    protected final void onPostExecute(Exception e) {
        listener.onException(e);
    }

    @Override
    protected final void onPostHttpExecute(Object result) {
        TwitterAccessToken accessToken = (TwitterAccessToken) result;
        if (accessToken == null) {
            // Unlike TwitterLinkTask, no onComplete call follows the failure here.
            listener.onFailure(
                    new GarbevanError(null, -1, "invalid_parameter",
                            "twitter_signin_error",
                            "Can't sing in to Twitter"));
        } else {
            manager.token = accessToken.oAuthToken;
            manager.tokenSecret = accessToken.oAuthTokenSecret;
            listener.onTwitterLoginSuccess(manager.token, manager.tokenSecret);
        }
    }

    /**
     * Initialize
     *
     * @param consumerKey	    Consumer key of your application key
     * @param consumerSecret	Consumer secret of your application key
     */
    TwitterSignInTask(TwitterManager manager,
            String consumerKey, String consumerSecret, TwitterManagerListener callback) {
        super(consumerKey, consumerSecret);
        this.manager = manager;
        this.listener = callback;
    }
}
