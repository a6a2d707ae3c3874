/*
 * Requests a follow and, once the base task reports success, calls onUserFollowSuccess without
 * reading any field of the reply.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/user/follow".
 */
public class UserFollowTask extends GarbevanTask {

    public UserFollowTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/follow", listener, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((UserManagerListener) mListener).onUserFollowSuccess();
    }
}
