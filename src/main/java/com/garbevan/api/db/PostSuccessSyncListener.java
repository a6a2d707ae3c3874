/*
 * Bridges one leaderboard post to the upload queue that created it for a single record and
 * leaderboard. The success path writes locally, then calls doNextStep, while both failure paths
 * call the queue's failed method instead.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanError;
import com.garbevan.Rank;
import com.garbevan.api.manager.LeaderboardManagerListener;
import com.garbevan.api.manager.NullLeaderboardManagerListener;

/**
 * Handles a score post. On success it records the server's score, notifies any per-leaderboard
 * listener, then advances the upload queue; a failure ends the queue's chain.
 */
final class PostSuccessSyncListener extends NullLeaderboardManagerListener {
    final private LocalLeaderboardUpSyncQueue queue;
    
    final private LeaderboardRecord record;
    final private int leaderboardId;
    
    PostSuccessSyncListener(LocalLeaderboardUpSyncQueue queue, LeaderboardRecord record, int leaderboardId) {
        this.queue = queue;
        this.record = record;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void onLeaderboardPostSuccess(Rank rank) {
        LocalLeaderboardDB db = LocalLeaderboardDB.getInstance();
        // Both writes use the score the server returned in the rank, not the score stored in the
        // record, and the user id also comes from the rank.
        db.setSyncDateOnDailyHighScore(record, rank.getScore());
        db.setSyncScore(rank.getScore(), leaderboardId, rank.getUser().getUserId());
        // Listeners are looked up by leaderboard id (autoboxed to Integer); a leaderboard with no
        // registered listener is skipped.
        LeaderboardManagerListener listener = (LeaderboardManagerListener) queue.listeners.get(leaderboardId);
        if (listener != null) {
            listener.onLeaderboardPostSuccess(rank);
        }
        queue.doNextStep();
    }

    @Override
    public void onFailure(GarbevanError error) {
        queue.failed(error);
    }

    @Override
    public void onException(Exception e) {
        // Exceptions are wrapped into a GarbevanError with an empty message, so the queue sees the
        // same failure call as for a server error.
        queue.failed(new GarbevanError("", e));
    }
}
