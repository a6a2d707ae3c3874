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
 * Sends a GET to "/user/followees" and hands on the followed users.
 */
public class UserFolloweesTask extends GarbevanTask {

    public UserFolloweesTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/followees", listener, false);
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
        ((UserManagerListener) mListener).onUserFolloweesSuccess(getUsers(json.getJSONArray("users")));
    }
}
