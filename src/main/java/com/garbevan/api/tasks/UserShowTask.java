package com.garbevan.api.tasks;

import com.garbevan.Game;
import com.garbevan.User;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/user/show" and hands on the user with the games related to it.
 */
public class UserShowTask extends GarbevanTask {

    public UserShowTask(HTTPService httpService, UserManagerListener listener) {
        super(httpService, "/user/show", listener, false);
    }

    /**
     * A missing "games" array gives an empty list.
     */
    private List getGames(JSONArray gameArray) throws JSONException {
        List games = new ArrayList();
        for (int i = 0; gameArray != null && i < gameArray.length(); i++) {
            games.add(new Game(gameArray.getJSONObject(i)));
        }
        return games;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        User user = new User(new UserModel(json.getJSONObject("user")));
        ((UserManagerListener) mListener).onUserShowSuccess(user, getGames(json.optJSONArray("games")));
    }
}
