/*
 * Handles the final step of linking a Twitter account. It refreshes the current user from the
 * server model, records the Twitter ID and names, and saves the icon and user data. It then
 * notifies the global Garbevan listener before the caller's delegate. The delegate, when set, must
 * be a TwitterManagerListener, because it is cast to one.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.Preferences;

final class TwitterLinkSuccessListener extends NullSocialServiceManagerListener {
    
    final TwitterLinkVerifyListener outer;

    private final GarbevanController controller;
    private final int userId;
    private final String screenName;
    private final String displayName;
    private final boolean newRegister;

    TwitterLinkSuccessListener(TwitterLinkVerifyListener outer, ManagerListener bypass, GarbevanController controller, int userId, String screeName, String displayName, boolean newRegister) {
        super(bypass);
        this.outer = outer;

        this.controller = controller;
        this.userId = userId;
        this.screenName = screeName;
        this.displayName = displayName;
        this.newRegister = newRegister;
    }

    @Override
    public final void onLinkSuccess(UserModel userModel) {
        User user = controller.getCurrentUser();
        // User data is saved before any callback, so listeners read the updated profile.
        user.updateFieldsFromUserModel(userModel);
        user.setTwitterStatus(userId, screenName, displayName);
        controller.saveCurrentUserIcon();
        Preferences.saveCurrentUserData(controller.getAppContext(), user);
        controller.getGarbevanListener().onTwitterLinkChange();
        if (delegate != null) ((TwitterManagerListener) delegate).onTwitterLinkSuccess(userId, screenName, displayName, newRegister, userModel);
        delegateOnComplete();
    }
}
