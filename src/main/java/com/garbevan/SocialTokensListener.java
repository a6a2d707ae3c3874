/*
 * Receives the social service tokens after a session is created and passes the same token model to
 * both the Twitter and Facebook managers for verification. Each manager gets its own listener,
 * which updates the current user. A null model is only logged.
 */
package com.garbevan;

import com.garbevan.api.manager.NullSocialServiceManagerListener;
import com.garbevan.api.networklmpl.http.models.TokensModel;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Verifies the retrieved tokens with Twitter and Facebook.
 */
final class SocialTokensListener extends NullSocialServiceManagerListener {
    private final GarbevanController controller;
    final SessionCreatedSyncListener parent;

    SocialTokensListener(SessionCreatedSyncListener parent, GarbevanController controller) {
        super(false);
        this.parent = parent;
        this.controller = controller;
    }

    @Override
    public void onTokensSuccess(TokensModel tokensModel) {
        if (tokensModel != null) {
            // Twitter verification is started before Facebook, and each result goes only to its
            // own listener.
            controller.getTwitterManager().verifyToken(tokensModel,
                    new TwitterVerifyListener(this, controller));

            controller.getFacebookManager().verifyToken(tokensModel,
                    new FacebookVerifyListener(this, controller));
        } else {
            PNLog.e(LogFilter.SOCIAL, "TokensModel is null.");
            return;
        }
    }    
}
