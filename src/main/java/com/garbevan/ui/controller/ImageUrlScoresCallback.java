/*
 * Builds the leaderboard response after the user manager has handled the image-URL request for the
 * ranked users. It pairs each rank with the user at the same index and writes JSON shaped as
 * {"scores":[{"user":...,"value":score},...]}. It stores that string as the leaderboard
 * controller's request response and then fires the request callback. LeaderboardScoresListener
 * builds the ranks and users lists in the same order, so index i in both refers to one entry.
 */
package com.garbevan.ui.controller;

import com.garbevan.Rank;
import com.garbevan.User;
import com.garbevan.api.manager.UserManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ImageUrlScoresCallback implements UserManager.getImageURLListUserListener {
    private final List ranks;
    private final List users;
    final LeaderboardScoresListener listener;
    
    ImageUrlScoresCallback(LeaderboardScoresListener listener, List ranks, List users) {
        this.listener = listener;
        this.ranks = ranks;
        this.users = users;
    }
    
    @Override
    public final void onComplete(List userResults) {
        JSONObject json = new JSONObject();
        JSONArray scores = new JSONArray();
        
        // The loop runs over the size of ranks, so users must have at least that many entries.
        for (int i = 0; i < this.ranks.size(); i++) {
            JSONObject obj = new JSONObject();
            Rank rank = (Rank) this.ranks.get(i);
            User user = (User) this.users.get(i);
            
            try {
                obj.put("user", user.toJSONObject());
                obj.put("value", rank.getScore());
                scores.put(i, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        try {
            json.put("scores", scores);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        this.listener.controller.request.response = json.toString();
        
        this.listener.controller.request.performCallback();
    }
}
