/*
 * Fetches the users the current user follows and passes the list built by getUsers to the
 * UserManagerListener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/user/followees" and hands on the followed users.
 */
public class UserFolloweesTask extends GarbevanTask {

    public UserFolloweesTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/followees", listener, false);
    }

    /**
     * getJSONArray throws JSONException when "users" is absent, so the listener is then not
     * called.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserFolloweesSuccess(getUsers(json.getJSONArray("users")));
    }
}
