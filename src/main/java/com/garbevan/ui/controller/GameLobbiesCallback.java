/*
 * Takes a successful game-lobby result from the game manager and stores the lobby string as the
 * game controller's request response. It then fires that request's callback and finally signals
 * completion to the wrapped delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullGameManagerListener;

final class GameLobbiesCallback extends NullGameManagerListener {
    final GameController controller;
    
    GameLobbiesCallback(GameController controller, ManagerListener delegate) {
        super(delegate);
        this.controller = controller;
    }
    
    @Override
    public final void onGameLobbiesSuccess(String lobbies) {
        // The response is set before performCallback, so the callback can read the lobby string.
        this.controller.request.response = lobbies.toString();
        this.controller.request.performCallback();
        super.delegateOnComplete();
    }
}
