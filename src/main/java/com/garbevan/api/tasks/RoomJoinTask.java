/*
 * Joins a room with a POST and hands the room's membership list from the response to the listener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/room/join" and hands on the room's memberships.
 */
public class RoomJoinTask extends GarbevanTask {

    public RoomJoinTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/join", listener, true);
    }

    /**
     * optJSONArray gives null when "memberships" is missing or not an array, and that null goes to
     * getMemberships unchanged.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((RoomManagerListener) mListener).onRoomJoinSuccess(getMemberships(json.optJSONArray("memberships")));
    }
}
