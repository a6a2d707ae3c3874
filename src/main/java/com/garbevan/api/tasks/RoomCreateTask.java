/*
 * Posts a room creation request and builds a Room from the reply's "room" object. It marks this
 * side as the owner and, when a UDP self peer is known, makes that peer the room's only peer
 * before handing the room to onRoomCreateSuccess.
 */
package com.garbevan.api.tasks;

import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.RoomModel;
import com.garbevan.api.networklmpl.udp.UDPController;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomCreateTask extends GarbevanTask {

    public RoomCreateTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/create", listener, true);
    }

    private Room getRoom(JSONObject json) throws JSONException {
        RoomModel roomModel = new RoomModel(json);
        Room room = new Room();
        room.setRoomModel(roomModel);
        return room;
    }

    private void setRoomOption(Room room) {
        room.setOwner(true);

        Peer selfPeer = UDPController.getSelfPeer();
        if (selfPeer != null) {
            // The peers are cleared first so the self peer becomes the sole entry.
            room.clearPeers();
            // The key is the address followed directly by the UDP port, with no separator between
            // them.
            room.addPeers(selfPeer.getAddress() + selfPeer.getUdpPort(), selfPeer);
        }
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        final JSONObject object = json.optJSONObject("room");
        Room r = getRoom(object);
        setRoomOption(r);
        ((RoomManagerListener) mListener).onRoomCreateSuccess(r);
    }
}
