/*
 * Requests an unfollow and, once the base task reports success, calls onUserUnfollowSuccess
 * without reading any field of the reply.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/user/unfollow".
 */
public class UserUnfollowTask extends GarbevanTask {

    public UserUnfollowTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/unfollow", listener, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((UserManagerListener) mListener).onUserUnfollowSuccess();
    }
}
