/*
 * After a Twitter token check succeeds, stores the returned user id, screen name and display name
 * on the controller's current user; the registration flag and the raw JSON user are ignored.
 */
package com.garbevan;

import com.garbevan.api.manager.NullTwitterManagerListener;

import org.json.JSONObject;

final class TwitterVerifyListener extends NullTwitterManagerListener {
    private final GarbevanController controller;
    final SocialTokensListener parent;

    TwitterVerifyListener(SocialTokensListener parent, GarbevanController controller) {
        super(false);
        this.parent = parent;
        this.controller = controller;
    }

    @Override
    public void onTwitterVerifySuccess(int userId, String screenName,
            String displayName, boolean newRegister, JSONObject twitterUser) {
        
        User currentUser = controller.getCurrentUser();
        currentUser.setTwitterStatus(userId, screenName, displayName);
    }
}
