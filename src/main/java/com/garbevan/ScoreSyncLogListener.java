/*
 * Logs score synchronization results under the leaderboard filter and notifies no other listener.
 */
package com.garbevan;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Reports the result of score synchronization to the log.
 */
final class ScoreSyncLogListener implements Garbevan.PostScoreListener {
	final GarbevanController controller;

    ScoreSyncLogListener(GarbevanController controller) {
		this.controller = controller;
	}

    @Override
    public void onFailure(GarbevanError error) {
        // A null error logs an empty reason instead of throwing, giving "Synchronization failed.
        // ".
        String message = error != null ? error.message : "";
        PNLog.w(LogFilter.LEADERBOARDS, "Synchronization failed. " + message);
    }

    @Override
    public void onSuccess(long score) {
        PNLog.i(LogFilter.LEADERBOARDS, "Synchronized. Score is " + String.valueOf(score));
    }
}
