package com.garbevan.api.tasks;

import com.garbevan.User;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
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
     * The list is a new ArrayList, so listeners may remove entries from it.
     */
    private ArrayList getUsers(JSONArray userArray) throws JSONException {
        ArrayList users = new ArrayList();
        for (int i = 0; i < userArray.length(); i++) {
            users.add(new User(new UserModel(userArray.getJSONObject(i))));
        }
        return users;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((UserManagerListener) mListener).onUserFollowersSuccess(getUsers(json.getJSONArray("users")));
    }
}
