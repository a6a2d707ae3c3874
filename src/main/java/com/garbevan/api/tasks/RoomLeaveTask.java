/*
 * Leaves a room with a POST and hands the memberships that remain, as the server reports them, to
 * the listener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/room/leave" and hands on the memberships left in the room.
 */
public class RoomLeaveTask extends GarbevanTask {

    public RoomLeaveTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/leave", listener, true);
    }

    /**
     * A missing or non-array "memberships" reaches getMemberships as null instead of throwing.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((RoomManagerListener) mListener).onRoomLeaveSuccess(getMemberships(json.optJSONArray("memberships")));
    }
}
