/*
 * Reports unlocked achievements to the server and tells the listener when that succeeds.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.AchievementManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts the unlocked achievement ids to "/achievement/unlock".
 */
public class AchievementUnlockTask extends GarbevanTask {

    public AchievementUnlockTask(HTTPService httpService, AchievementManagerListener listener) {
        // true sends the request as a POST, while the GET tasks in this package pass false.
        super(httpService, "/achievement/unlock", listener, true);
    }

    /**
     * The response body is not read, and the success callback takes no arguments.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((AchievementManagerListener) mListener).onAchievementUnlockSuccess();
    }
}
