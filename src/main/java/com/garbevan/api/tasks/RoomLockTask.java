/*
 * Locks a room on the server with a POST and reports success to the room listener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/room/lock".
 */
public class RoomLockTask extends GarbevanTask {

    public RoomLockTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/lock", listener, true);
    }

    /**
     * The response body is not read, and the callback carries no data.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((RoomManagerListener) mListener).onRoomLockSuccess();
    }
}
