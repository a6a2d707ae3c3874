package com.garbevan.api.tasks;

import com.garbevan.Achievement;
import com.garbevan.api.manager.AchievementManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/achievement/unlocks" and hands on the achievements the server has unlocked.
 */
public class AchievementUnlocksTask extends GarbevanTask {

    public AchievementUnlocksTask(HTTPService httpService, AchievementManagerListener listener) {
        super(httpService, "/achievement/unlocks", listener, false);
    }

    private List getAchievements(JSONArray achievementArray) throws JSONException {
        List achievements = new ArrayList();
        for (int i = 0; i < achievementArray.length(); i++) {
            achievements.add(new Achievement(achievementArray.getJSONObject(i)));
        }
        return achievements;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        // The manager allows a null listener here; the achievements are then not handed on.
        if (mListener != null) {
            ((AchievementManagerListener) mListener).onAchievementUnlocksSuccess(getAchievements(json.getJSONArray("achievements")));
        }
    }
}
