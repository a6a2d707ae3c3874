/*
 * Fetches a room's memberships and passes the list built by getMemberships to the
 * RoomManagerListener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/room/memberships" and hands on the room's memberships.
 */
public class RoomMembershipsTask extends GarbevanTask {

    public RoomMembershipsTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/memberships", listener, false);
    }

    /**
     * optJSONArray gives null instead of throwing when "memberships" is absent, so getMemberships
     * can receive null; the listener is called without a null check.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((RoomManagerListener) mListener).onRoomGetMembersSuccess(getMemberships(json.optJSONArray("memberships")));
    }
}
