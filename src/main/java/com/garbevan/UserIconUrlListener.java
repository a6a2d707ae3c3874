package com.garbevan;

import com.garbevan.api.manager.UserManager.getImageURLUserListener;

/**
 * Saves the retrieved user's icon URL, or clears the current user's one when no user is returned.
 */
final class UserIconUrlListener implements getImageURLUserListener {
    final GarbevanController controller;

    UserIconUrlListener(GarbevanController controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete(User user) {
        // Icon URLs are keyed by the user id as a string, and with no user returned the current
        // user's stored URL is removed.
        if (user != null) {
            controller.saveUserIconUrl(String.valueOf(user.getUserId()), user.getIconUrl());
        } else {
            controller.clearUserIconUrl(String.valueOf(controller.mCurrentUser.getUserId()));
        }
    }
}
