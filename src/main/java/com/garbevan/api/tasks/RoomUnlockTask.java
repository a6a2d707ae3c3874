/*
 * Requests a room unlock and, once the base task reports success, calls onRoomUnlockSuccess
 * without reading any field of the reply.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/room/unlock".
 */
public class RoomUnlockTask extends GarbevanTask {

    public RoomUnlockTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/unlock", listener, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((RoomManagerListener) mListener).onRoomUnlockSuccess();
    }
}
