/*
 * Finishes one user's Twitter icon lookup. It stores the URL on the user, tells the per-user
 * listener, and caches the URL in the user manager under this listener's index. The cache entry is
 * written only after the listener has returned.
 */
package com.garbevan.api.manager;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager.getImageURLUserListener;
import com.garbevan.api.util.SocialServiceConnectorListener;

final class TwitterIconListener implements SocialServiceConnectorListener {

    final UserManager userManager;
    
    private final User user;
    private final getImageURLUserListener listener;
    private final int index;

    TwitterIconListener(UserManager userManager, User user, getImageURLUserListener bypass, int index) {
        this.userManager = userManager;
        this.user = user;
        this.listener = bypass;
        this.index = index;
    }

    @Override
    public final void onGetTwitterIconUrl(String url) {
        user.setIconUrl(url);
        listener.onComplete(user);
        userManager.twitterIconCache.put(index, url);
    }
}
