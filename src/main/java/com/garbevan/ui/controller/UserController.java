/*
 * Serves user-related native requests. Simple actions are forwarded through asyncRequest under
 * their "/user/..." paths. List, search, show, update and login calls read the request's string
 * parameters, convert paging values, and call GarbevanController with a listener that answers the
 * request. Each of these first marks the request as waiting for the server.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.NullSessionManagerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserController extends NativeController {

    public void block() {
        asyncRequest("/user/block");
    }

    public void blockees() {

        // The request is marked as waiting before the asynchronous call; UserBlockeesListener
        // answers it later.
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();

        // A missing offset or limit stays at -1, and a non-numeric value makes Integer.valueOf
        // throw NumberFormatException. For example, offset "20" with no limit gives
        // getUserBlockees(20, -1, ...).
        int offset = -1;
        if (params.get("offset") != null)
            offset = Integer.valueOf(params.get("offset"));

        int limit = -1;
        if (params.get("limit") != null)
            limit = Integer.valueOf(params.get("limit"));

        GarbevanController.getInstance().getUserBlockees(offset, limit,
                new UserBlockeesListener(this, request.defaultManagerListener));

    }

    public void find() {
        asyncRequest("/user/search");
    }

    public void follow() {
        asyncRequest("/user/follow");

    }

    public void followees() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        String user = params.get("user");
        // Unlike blockees, a missing offset defaults to 0 while limit defaults to -1. For example,
        // user "u" with limit "10" calls getUserFollowing("u", 0, 10, ...). A missing user is
        // passed as null.
        int offset = 0;
        if (params.get("offset") != null)
            offset = Integer.parseInt(params.get("offset"));
        int limit = -1;
        if (params.get("limit") != null)
            limit = Integer.parseInt(params.get("limit"));
        GarbevanController.getInstance().getUserFollowing(user, offset, limit,
                new UserFolloweesListener(this, request.defaultManagerListener));
    }

    public void followers() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        String user = params.get("user");
        // Same defaults as followees: offset 0 and limit -1, with non-numeric values throwing
        // NumberFormatException.
        int offset = 0;
        if (params.get("offset") != null)
            offset = Integer.parseInt(params.get("offset"));
        int limit = -1;
        if (params.get("limit") != null)
            limit = Integer.parseInt(params.get("limit"));
        GarbevanController.getInstance().getUserFollowers(user, offset, limit,
                new UserFollowersListener(this, request.defaultManagerListener));
    }

    public void friends() {
        asyncRequest("/user/friends");
    }

    public void push() {
        asyncRequest("/user/push");

    }

    public void search() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();

        // Each text filter is passed as null when its key is absent.
        String query = params.get("query") != null ? params.get("query") : null;
        String country = params.get("country") != null ? params.get("country")
                : null;
        String age = params.get("age") != null ? params.get("age") : null;
        String gender = params.get("gender") != null ? params.get("gender")
                : null;
        // Both paging values default to -1 here, as in blockees.
        int offset = -1;
        if (params.get("offset") != null)
            offset = Integer.valueOf(params.get("offset"));
        int limit = -1;
        if (params.get("limit") != null)
            limit = Integer.valueOf(params.get("limit"));
        String among = params.get("among") != null ? params.get("among")
                : null;

        GarbevanController.getInstance().userSearch(query, country, age, gender,
                offset, limit, among,
                new UserSearchListener(this, request.defaultManagerListener));
    }

    public void secure() {
        asyncRequest("/user/secure");

    }

    public void show() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        String user = params.get("user");
        // Both values are passed as read, so a missing key becomes null; UserShowListener answers
        // the request.
        String include = params.get("include");
        GarbevanController.getInstance().getUser(user, include,
                new UserShowListener(this, request.defaultManagerListener));
    }

    public void switch_by_password() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();

        // Credentials are read as given from the parameters, and the outcome goes to a session
        // listener wrapping the request's default manager listener.
        String account = params.get("account");
        String password = params.get("password");

        GarbevanController.getInstance().switchUserByGarbevan(account, password,
                new NullSessionManagerListener(request.defaultManagerListener));
    }

    public void twitterIconUrl() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();

        GarbevanController garbevan = GarbevanController.getInstance();

        // The Twitter id comes from the "user_id" parameter and is looked up with the controller's
        // HTTP service; TwitterIconUrlListener answers the request.
        String twitterId = params.get("user_id");
        garbevan.getSocialServiceConnector().getIconUrlFromTwitterId(garbevan.getHttpService(), twitterId,
                new TwitterIconUrlListener(this));
    }

    public void unblock() {
        asyncRequest("/user/unblock");

    }

    public void unfollow() {
        asyncRequest("/user/unfollow");

    }

    public void update() {
        request.waitForServerResponse();
        // Without a GarbevanController instance the request is answered with an error at once.
        if (GarbevanController.getInstance() != null) {
            List paramsResult = new ArrayList();
            Map<String, String> params = request.getParams();
            // Every parameter becomes a name-value pair, so each key the caller sent, e.g.
            // name=abc, is forwarded to updateUser unchanged.
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                paramsResult.add(new BasicNameValuePair(pairs.getKey(), pairs
                        .getValue()));
            }
            GarbevanController.getInstance().updateUser(paramsResult,
                    new UserUpdateListener(this, request.defaultManagerListener));
        } else {
            request.setAsError();
            request.performCallback();
        }
    }
}
