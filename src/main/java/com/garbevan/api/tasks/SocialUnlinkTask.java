/*
 * Unlinks a social network and passes the user from the reply to the SocialServiceManagerListener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.SocialServiceManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/social/unlink" for the given network and hands on the unlinked user.
 */
public class SocialUnlinkTask extends GarbevanTask {

    public SocialUnlinkTask(HTTPService httpService, SocialServiceManagerListener listener) {
        super(httpService, "/social/unlink", listener, true);
    }

    /**
     * getJSONObject throws JSONException when the reply has no "user" object, so the listener is
     * then not called and the exception leaves this method.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((SocialServiceManagerListener) mListener).onUnlinkSuccess(new UserModel(json.getJSONObject("user")));
    }
}
