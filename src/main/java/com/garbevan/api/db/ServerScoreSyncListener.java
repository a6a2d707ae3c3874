/*
 * Receives the latest server scores for all leaderboards and stores each one locally only when it
 * differs from the newest downloaded score for that leaderboard and user. It then tells the
 * caller's listener it succeeded, and a fetch failure is passed straight through.
 */
package com.garbevan.api.db;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanError;
import com.garbevan.Rank;

import java.util.List;

final class ServerScoreSyncListener implements Garbevan.FetchLatestLeaderboardsScoreListener {
    private final LocalLeaderboardDB db;
    private final int userId;
    private final LocalLeaderboardDB.syncServerListener listener;
    ServerScoreSyncListener(LocalLeaderboardDB localLeaderboardDB, int userId, LocalLeaderboardDB.syncServerListener aListener) {
        this.db = localLeaderboardDB;
        this.userId = userId;
        this.listener = aListener;
    }
    @Override
    public void onFailure(GarbevanError e) {
        listener.onFailure(e);
    }
    @Override
    public void onSuccess(List ranks) {
        for (Rank r : (List<Rank>) ranks) {
            int leaderboardId = r.getLeaderboardId();
            long score = r.getScore();
            long localScore = db.getLatestDownloadedScore(leaderboardId, userId);
            // For example, server 120 against local 100 inserts a new row, while 120 against 120
            // adds nothing, so repeated syncs with unchanged scores add no rows.
            if (localScore != score) {
                db.insertDownloadedScoreToLeadrboard(leaderboardId, userId, score);
            }
        }
        // Called once after the loop, also when the server list is empty.
        listener.onSuccess();
    }
}
