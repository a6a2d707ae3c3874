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
 * Sends a GET to "/user/find_by_social" and hands on the users linked to the given social ids.
 */
public class UserFindBySocialTask extends GarbevanTask {

    public UserFindBySocialTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/find_by_social", listener, false);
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
        ((UserManagerListener) mListener).onUserFindBySocialSuccess(getUsers(json.getJSONArray("users")));
    }
}
