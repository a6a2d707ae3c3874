/*
 * Reads the token pair that TwitterLinkTask stored on its manager. It passes that pair, with the
 * verified Twitter user ID and names, to SocialServiceManager.link for the "twitter" service. Its
 * own delegate becomes the bypass of the TwitterLinkSuccessListener, so the caller's listener
 * receives the final result.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;

import org.json.JSONObject;

/**
 * Second step of linking: after a successful verify, links the tokens to the Garbevan account.
 */
final class TwitterLinkVerifyListener extends NullTwitterManagerListener {

	final TwitterLinkTask linkTask;
	
	TwitterLinkVerifyListener(TwitterLinkTask linkTask, ManagerListener bypass) {
		super(bypass);
        this.linkTask = linkTask;
	}

	@Override
	public final void onTwitterVerifySuccess(int userId, String screenName,
			String displayName, boolean newRegister, JSONObject twitterUser) {
        GarbevanController controller = GarbevanController.getInstance();
        SocialServiceManager ssManager = controller.getSocialServiceManager();
        ssManager.link(
                "twitter",
                linkTask.manager.token,
                linkTask.manager.tokenSecret,
                Boolean.valueOf(true),
                new TwitterLinkSuccessListener(this, delegate, controller, userId, screenName, displayName, newRegister));
	}
}
