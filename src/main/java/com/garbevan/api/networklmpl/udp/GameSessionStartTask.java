/*
 * Records the match start time in milliseconds and notifies the session's listeners, calling
 * onRestart when mIsRestart is set and onStart otherwise.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.GameSession;

final class GameSessionStartTask implements Runnable {
    private final GameSession gameSession;
    final GameSessionImpl outer;

    GameSessionStartTask(GameSessionImpl gameSessionImpl, GameSession gameSession) {
        this.outer = gameSessionImpl;
        this.gameSession = gameSession;
    }

    @Override
    public final void run() {
        this.outer.mMatchStartTime = System.currentTimeMillis();
        if (this.outer.mIsRestart) {
            this.outer.callGameSessionListenerOnRestart(this.gameSession);
        } else {
            this.outer.callGameSessionListenerOnStart(this.gameSession);
        }
        // Set after either call, so unless other code clears it, the next run of a start task
        // reports a restart.
        this.outer.mIsRestart = true;
    }
}
