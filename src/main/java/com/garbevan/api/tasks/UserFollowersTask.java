/*
 * Fetches the current user's followers and passes the list built by getUsers to the
 * UserManagerListener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/user/followers" and hands on the followers.
 */
public class UserFollowersTask extends GarbevanTask {

    public UserFollowersTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/followers", listener, false);
    }

    /**
     * getJSONArray throws JSONException when "users" is absent, so the listener is then not
     * called.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserFollowersSuccess(getUsers(json.getJSONArray("users")));
    }
}
