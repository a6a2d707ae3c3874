/*
 * Runs when the match-sync timeout elapses and reports failure if no SyncDone was counted after
 * startSync reset the counters. Each registered session listener gets onFailure; a null entry in
 * the listener map instead raises a localized alert through GarbevanController.
 */
package com.garbevan.api.networklmpl.udp;

import android.content.Context;

import com.garbevan.GameSessionListener;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Collection;

final class MatchSyncTimeoutTask implements Runnable {
    final GameSessionImpl outer;

    MatchSyncTimeoutTask(GameSessionImpl gameSessionImpl) {
        this.outer = gameSessionImpl;
    }

    @Override
    public final void run() {
        PNLog.i(LogFilter.MATCHSYNC, "Checks MatchSync Timeout. " + this.outer.mReceivedSyncDoneInitialValue + " : " + this.outer.mReceivedSyncDoneCount);
        // Equal values mean mReceivedSyncDoneCount has not moved, for example both are still 0; a
        // host alone in its room has already raised the count to 1, so it never fails here.
        if (this.outer.mReceivedSyncDoneInitialValue == this.outer.mReceivedSyncDoneCount) {
            PNLog.w(LogFilter.GAME_SESSION, "MatchSync Timeout.");
            for (GameSessionListener gameSessionListener : (Collection<GameSessionListener>) this.outer.mGameSessionListeners.values()) {
                if (gameSessionListener != null) {
                    // The error argument is null, and only the message text describes the timeout.
                    gameSessionListener.onFailure(this.outer.mGameSession, null, "Synchronous processing timeout.");
                } else {
                    PNLog.e(LogFilter.GAME_SESSION, "Unsets GameSessionListener.");
                    GarbevanController instance = GarbevanController.getInstance();
                    // The dialog is skipped when the controller or its app context is missing. It
                    // is shown once per null entry, and an empty listener map produces no report
                    // at all.
                    if (instance != null && instance.getAppContext() != null) {
                        Context appContext = instance.getAppContext();
                        instance.showAlertDialog(appContext.getString(R.string.PN_UI_Internet_Match), appContext.getString(R.string.PN_MATCH_Synchronous_fail));
                    }
                }
            }
        }
    }
}
