package com.garbevan.api.tasks;

import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/room/remove" to take a member out of a room.
 */
public class RoomRemoveTask extends GarbevanTask {

    public RoomRemoveTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/remove", listener, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((RoomManagerListener) mListener).onRoomRemoveSuccess();
    }
}
