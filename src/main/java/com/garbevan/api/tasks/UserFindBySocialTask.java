package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/user/find_by_social" and hands on the users linked to the given social ids.
 */
public class UserFindBySocialTask extends GarbevanTask {

    public UserFindBySocialTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/find_by_social", listener, false);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserFindBySocialSuccess(getUsers(json.getJSONArray("users")));
    }
}
