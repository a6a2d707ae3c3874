/*
 * Runs a user search and passes the matches, built by getUsers, to the UserManagerListener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/user/search" and hands on the users found.
 */
public class UserSearchTask extends GarbevanTask {

    public UserSearchTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/search", listener, false);
    }

    /**
     * getJSONArray throws JSONException when "users" is absent, so the listener is then not
     * called.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserSearchSuccess(getUsers(json.getJSONArray("users")));
    }
}
