/*
 * Handles leaderboard score results for the leaderboard controller's pending request. On success
 * it collects each rank's user in rank order and asks the user manager for image URLs for that
 * list. ImageUrlScoresCallback then builds the response and fires the callback. On an exception or
 * failure, it marks the request as an error and fires the callback at once; a failure also passes
 * its error code. Single-rank results are ignored.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.Rank;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.LeaderboardHighScoreListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LeaderboardScoresListener implements LeaderboardHighScoreListener {
    final LeaderboardController controller;
    
    LeaderboardScoresListener(LeaderboardController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void didGetScores(List ranks) {
        final List users = new ArrayList(ranks.size());
        
        Iterator rankIter = ranks.iterator();
        
        while (rankIter.hasNext()) {
            users.add(((Rank) rankIter.next()).getUser());
        }
        
        // The request callback is not fired here; for success it is left to
        // ImageUrlScoresCallback.onComplete.
        GarbevanController.getInstance().getUserManager().getImageURLForListUser(users, new ImageUrlScoresCallback(this, ranks, users));
    }
    
    @Override
    public final void didGetUserRank(Rank rank) {
    }
    
    @Override
    public final void onException(Exception ex) {
        PNLog.e(LogFilter.LEADERBOARDS, "onException " + ex.getMessage());
        
        this.controller.request.setAsError();
        
        this.controller.request.performCallback();
    }
    
    @Override
    public final void onFailure(GarbevanError error) {
        PNLog.e(LogFilter.LEADERBOARDS, "onFailure");
        
        this.controller.request.setAsError(error.code);
        
        this.controller.request.performCallback();
    }
}
