package com.garbevan.api.db;

import android.database.Cursor;

/**
 * One locally stored score of a user on a leaderboard.
 */
public class LeaderboardRecord {
    public long score;
    public long recordId;
    public int leaderboardId;
    public int userId;
    public long commitScore;
    public boolean isDelta;
    public String upSyncHash;
    public boolean isUpSynced;
    public String scoreAt;
    public String dateKey;

    public LeaderboardRecord() {
    }

    /**
     * Reads a row of the select "id, max_score, min_score, sum_score, commit_score, isdelta,
     * user_id, leaderboard_id, created_at". max_score holds the posted value.
     */
    public void constract(Cursor c) {
        recordId = c.getLong(0);
        score = c.getLong(1);
        commitScore = c.getLong(4);
        isDelta = c.getInt(5) == 1;
        userId = c.getInt(6);
        leaderboardId = c.getInt(7);
        dateKey = c.getString(8);
    }

    @Override
    public String toString() {
        return "LeaderboardRecord id:" + recordId + " leaderboard:" + leaderboardId + " user:" + userId
                + " score:" + score + " commit:" + commitScore + " delta:" + isDelta + " date:" + dateKey;
    }
}
