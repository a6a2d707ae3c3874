/*
 * Updates the current user and passes the user from the reply to the UserManagerListener as a
 * UserModel.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/user/update" and hands on the updated user.
 */
public class UserUpdateTask extends GarbevanTask {

    public UserUpdateTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/update", listener, true);
    }

    /**
     * getJSONObject throws JSONException when the reply has no "user" object, so the listener is
     * then not called.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserUpdateSuccess(new UserModel(json.getJSONObject("user")));
    }
}
