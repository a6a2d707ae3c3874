/*
 * Secures the current user's account and passes the user from the reply to the UserManagerListener
 * as a UserModel.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/user/secure" and hands on the secured user.
 */
public class UserSecureTask extends GarbevanTask {

    public UserSecureTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/secure", listener, true);
    }

    /**
     * getJSONObject throws JSONException when the reply has no "user" object, so the listener is
     * then not called.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserSecureSuccess(new UserModel(json.getJSONObject("user")));
    }
}
