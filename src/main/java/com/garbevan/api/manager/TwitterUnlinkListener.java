/*
 * Runs after the server confirms an unlink. It refreshes the current user from the returned model,
 * clears the user's Twitter status, and saves the icon and user data. It then notifies the global
 * Garbevan listener before the given listener. Unlike TwitterLinkSuccessListener it calls no
 * delegateOnComplete. Its listener is separate from the bypass and must be non-null.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.Preferences;

final class TwitterUnlinkListener extends NullSocialServiceManagerListener {
    
    final TwitterManager manager;

    private final GarbevanController controller;
    private final TwitterManagerListener listener;

    TwitterUnlinkListener(TwitterManager manager, ManagerListener bypass, GarbevanController controller, TwitterManagerListener listener) {
        super(bypass);
        this.manager = manager;
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onUnlinkSuccess(UserModel userModel) {
        User user = controller.getCurrentUser();
        user.updateFieldsFromUserModel(userModel);
        user.resetTwitterStatus();
        controller.saveCurrentUserIcon();
        Preferences.saveCurrentUserData(controller.getAppContext(), user);
        controller.getGarbevanListener().onTwitterLinkChange();
        listener.onTwitterUnlinkSuccess(userModel);
    }
}
