/*
 * Reports a Twitter verification to the caller. On success it records the user ID and screen name
 * on the manager, then calls onTwitterVerifySuccess with newRegister always true, followed by
 * onComplete. On an exception it prints the stack trace and passes the exception to onException.
 */
package com.garbevan.api.manager;

import com.garbevan.api.tasks.TwitterVerifyTask;

import org.json.JSONObject;

final class TwitterVerifyCallback extends TwitterVerifyTask {

    final TwitterManager manager;
    
    private final TwitterManagerListener listener;
    
    @Override
    protected final void onPostExecute(int userId, String idString, String screenName, String displayName, JSONObject twitterUser) {
        manager.userId = userId;
        manager.screenName = screenName;
        listener.onTwitterVerifySuccess(userId, screenName, displayName, true, twitterUser);
        listener.onComplete();
    }

    @Override
    protected final void onPostExecute(Exception e) {
        e.printStackTrace();
        listener.onException(e);
    }
    
    TwitterVerifyCallback(TwitterManager manager,
            String consumerKey, String consumerSecret,
			String oAuthToken, String oAuthTokenSecret,
			TwitterManagerListener callback) {
		super(consumerKey, consumerSecret, oAuthToken, oAuthTokenSecret);
        this.manager = manager;
		this.listener = callback;
	}
}
