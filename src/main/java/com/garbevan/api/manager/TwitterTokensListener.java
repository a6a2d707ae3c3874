/*
 * When the server returns stored tokens, passes them to the manager's verifyToken along with the
 * delegate, which must therefore be a TwitterManagerListener.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.models.TokensModel;

final class TwitterTokensListener extends NullSocialServiceManagerListener {
    final TwitterManager manager;

    TwitterTokensListener(TwitterManager manager, ManagerListener bypass) {
        super(bypass);
        this.manager = manager;
    }

    @Override
    public final void onTokensSuccess(TokensModel tokens) {
        manager.verifyToken(tokens, (TwitterManagerListener) delegate);
    }
}
