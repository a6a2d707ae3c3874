/*
 * Turns the fetched Twitter friend IDs into strings and asks the user manager to find the Garbevan
 * users linked to them. The results go to a TwitterFollowListener. An exception from the task goes
 * straight to the caller's listener.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.api.tasks.TwitterFriendsIdsTask;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONArray;

import java.util.List;

/**
 * Gets the Twitter friend IDs and finds the Garbevan users linked to them.
 */
final class TwitterImportFriendsTask extends TwitterFriendsIdsTask {

    final TwitterManager manager;
    
	private final TwitterManagerListener listener;

	@Override
	protected final void onPostExecute(Exception e) {
		listener.onException(e);
	}

	@Override
	protected final void onPostHttpExecute(Object result) {
		JSONArray ids = (JSONArray) result;
		List<String> social = JSONUtil.asStringList(ids);
		UserManager userManager = GarbevanController.getInstance().getUserManager();
		// The same listener serves as both the bypass and the callback of the follow listener.
		userManager.findBySocial("twitter", social, new TwitterFollowListener(this, listener, listener, userManager));
	}
	
    TwitterImportFriendsTask(TwitterManager manager,
            String consumerKey, String consumerSecret,
            String oAuthToken, String oAuthTokenSecret, TwitterManagerListener callback) {
        super(consumerKey, consumerSecret, oAuthToken, oAuthTokenSecret);
        this.manager = manager;
        this.listener = callback;
    }
}
