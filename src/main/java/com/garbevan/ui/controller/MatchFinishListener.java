/*
 * Waits for a match-finish result. On success it reports the game set given at construction to the
 * controller's game session listener.
 */
package com.garbevan.ui.controller;

import com.garbevan.GameSet;
import com.garbevan.Match;
import com.garbevan.GarbevanController;
import com.garbevan.api.manager.NullMatchManagerListener;

final class MatchFinishListener extends NullMatchManagerListener {
    private final GameSet gameSet;
    private final GarbevanController controller;
    final RoomControllerGameSessionListener listener;
    
    MatchFinishListener(RoomControllerGameSessionListener listener, GarbevanController controller, GameSet set) {
        super(true);
        
        this.listener = listener;
        this.controller = controller;
        this.gameSet = set;
    }
    
    @Override
    public final void onMatchFinishSuccess(Match match) {
        // If no session listener is registered, the finished game set is not reported anywhere.
        if (this.controller.getGameSessionListener() != null) {
            this.controller.getGameSessionListener().onMatchFinished(this.gameSet);
        }
    }
}
