package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/user/blockees" and hands on the users the current user blocks.
 */
public class UserBlockeesTask extends GarbevanTask {

    public UserBlockeesTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/blockees", listener, false);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserBlockeesSuccess(getUsers(json.getJSONArray("users")));
    }
}
