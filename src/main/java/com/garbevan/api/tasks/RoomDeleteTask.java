/*
 * Deletes a room on the server with a POST and reports success to the room listener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/room/delete".
 */
public class RoomDeleteTask extends GarbevanTask {

    public RoomDeleteTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/delete", listener, true);
    }

    /**
     * The response content is ignored; only success is signalled.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((RoomManagerListener) mListener).onRoomDeleteSuccess();
    }
}
