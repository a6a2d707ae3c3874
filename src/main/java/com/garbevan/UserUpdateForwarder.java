/*
 * Applies a successful user update to the controller's current user and then starts the follow-up
 * work. Exceptions and failures go to the controller's listener before the base class handles
 * them.
 */
package com.garbevan;

import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.models.UserModel;

/**
 * Update current user with user model.
 */
final class UserUpdateForwarder extends NullUserManagerListener {
    private final UserManagerListener listener;
    final GarbevanController controller;

    UserUpdateForwarder(GarbevanController controller, ManagerListener complete, UserManagerListener listener) {
        super(complete);
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onException(Exception exception) {
        controller.mGarbevanListener.onException(exception);
        super.onException(exception);
    }

    @Override
    public void onFailure(GarbevanError error) {
        controller.mGarbevanListener.onFailure(error);
        super.onFailure(error);
    }

    @Override
    public void onUserUpdateSuccess(UserModel userModel) {
        // User information was updated.
        controller.mCurrentUser.updateFieldsFromUserModel(userModel);
        // A successful update always marks the user as registered rather than a guest.
        controller.mCurrentUser.setIsGuest(false);
        controller.mGarbevanListener.onUserUpdate();
        // Unsent scores are posted only after the user's fields are refreshed.
        controller.postUnsentScores();
        controller.saveCurrentUserIcon(); // Save current user's icon url
        // The caller's listener hears only after the controller's own work is done, and completion
        // is signaled last.
        listener.onUserUpdateSuccess(userModel);
        delegateOnComplete();
    }
}
