/*
 * After a Facebook token check succeeds, refreshes the current user's Facebook icon URL and stores
 * the app id and the returned access token in the internal settings. Every other callback keeps
 * the base class behavior.
 */
package com.garbevan;

import com.garbevan.api.manager.NullFacebookManagerListener;

final class FacebookVerifyListener extends NullFacebookManagerListener {
    private final GarbevanController controller;
    final SocialTokensListener parent;

    FacebookVerifyListener(SocialTokensListener parent, GarbevanController controller) {
        super(false);
        this.parent = parent;
        this.controller = controller;
    }

    @Override
    public void onFacebookVerifySuccess(String userId, String username,
            String accessToken, boolean isVerified) {
        
        User currentUser = controller.getCurrentUser();
        currentUser.setFacebookIconUrl();

        // The app id comes from a static InternalSettings field, not from the verify result; only
        // the access token is taken from the callback.
        controller.getInternalSettings().setFacebookKeys(InternalSettings.mFacebookAppID, accessToken, "");
    }
}
