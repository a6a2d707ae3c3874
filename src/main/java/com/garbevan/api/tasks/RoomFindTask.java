/*
 * Fetches rooms, builds a Room for each entry of the reply's "rooms" array, and passes only the
 * unlocked ones to onRoomFindSuccess.
 */
package com.garbevan.api.tasks;

import com.garbevan.Room;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.RoomModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomFindTask extends GarbevanTask {
    public RoomFindTask(HTTPService httpService, RoomManagerListener listener) {
        // Passes false for isPOST, unlike room creation.
        super(httpService, "/room/find", listener, false);
    }

    private List getRooms(JSONArray roomArray) throws JSONException {
        List rooms = new ArrayList();

        // A missing "rooms" array or a non-object entry throws JSONException, which GarbevanTask
        // reports through onException.
        for (int i = 0; i < roomArray.length(); i++) {
            RoomModel roomModel = new RoomModel(roomArray.getJSONObject(i));

            Room room = new Room();
            room.setRoomModel(roomModel);

            // Locked rooms are dropped, so the list can be shorter than the array or even empty;
            // for example, three entries with one locked give two rooms.
            if (room.isLocked()) continue;
            rooms.add(room);
        }

        return rooms;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((RoomManagerListener) mListener).onRoomFindSuccess(getRooms(json.getJSONArray("rooms")));
    }
}
