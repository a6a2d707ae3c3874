/*
 * Fetches one room, builds it from the reply's "room" object and attaches a Lobby holding only the
 * model's lobby_id before passing the room to onRoomShowSuccess.
 */
package com.garbevan.api.tasks;

import com.garbevan.Lobby;
import com.garbevan.Room;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.RoomModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomShowTask extends GarbevanTask {

    public RoomShowTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/show", listener, false);
    }

    private Room getRoom(JSONObject json) throws JSONException {
        // optJSONObject yields null when "room" is absent, and that null goes to RoomModel
        // unchanged.
        JSONObject object = json.optJSONObject("room");
        RoomModel roomModel = new RoomModel(object);
        Room room = new Room();
        room.setRoomModel(roomModel);

        // The Lobby carries just the id; no other lobby field is set here.
        Lobby lobby = new Lobby();
        lobby.setId(roomModel.lobby_id);
        room.setLobby(lobby);

        return room;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((RoomManagerListener) mListener).onRoomShowSuccess(getRoom(json));
    }
}
