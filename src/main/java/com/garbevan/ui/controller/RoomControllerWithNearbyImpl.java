/*
 * The Nearby (Bluetooth) version of the room controller. Each protected ...ForNearby hook answers
 * the dashboard's pending request through the NearbyManager and NearbyMatchFindRoomManager on
 * GarbevanController, and the callbacks from those managers answer requests that can't be answered
 * at once. Creating a room makes this device the owner, renames the Bluetooth adapter to the
 * device prefix plus the room name, and registers listeners before hosting starts. Finding starts
 * a scan whose results reach onUpdateFindRooms and are pushed to the page's room update method.
 * Joining locks the buttons and leaves the request open until onJoinSuccess or onJoinFailed
 * answers it and unlocks them.
 */
package com.garbevan.ui.controller;

import static com.garbevan.devel.LogFilter.ROOM;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.garbevan.Global;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.manager.GameManager;
import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManager;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManagerListener;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NearbyMatchJoinedRoomActivityListener;
import com.garbevan.ui.parts.DashboardView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomControllerWithNearbyImpl extends RoomControllerImpl implements
		NearbyMatchFindRoomManagerListener,
		NearbyMatchJoinedRoomActivityListener {

	/**
	 * Taken when the controller is built. createForNearby uses it to rename the device so that
	 * scanning devices can see the room.
	 */
	private BluetoothAdapter btAdapter = BluetoothController.getBluetoothAdapter();
	Handler find_timeout_handler = new Handler();
	
	/**
	 * Registers a new RoomControllerGameSessionListener, keyed by this class's name string, and
	 * sets this object as the join and room update listener. Create and join call it before the
	 * manager connects, so session events have somewhere to go.
	 */
	private void setNearbyManagerListeners(GarbevanController garbevan) {
		if (garbevan != null && garbevan.getNearbyManager() != null) {
			NearbyManager manager = garbevan.getNearbyManager();
			manager.registGameSessionListener(getClass().toString(), new RoomControllerGameSessionListener());
			manager.setNearbyMatchJoinedRoomActivityListener(this);
			manager.setRoomUpdateListener(this);
		}
	}
	
	private void startCreateNearbyRoom() {
		PNLog.d(ROOM, "Start");
		GarbevanController garbevan = GarbevanController.getInstance();
		if(garbevan != null && garbevan.getNearbyManager() != null){
			garbevan.getNearbyManager().createRoom();
		}else{
			PNLog.e(ROOM, "Garbevan is null");
		}
	}
	
	private void startFindNearbyRooms() {
		PNLog.d(ROOM, "Start");
		GarbevanController garbevan = GarbevanController.getInstance();
		if(garbevan != null){
			NearbyMatchFindRoomManager manager = garbevan.getNearbyMatchFindRoomManager();
			// Without a main activity the scan never starts, and the request is neither kept nor
			// given a cancel listener.
			if(manager != null && GarbevanController.getMainActivity() != null){
				manager.setNearbyMatchFindRoomManagerListener(RoomControllerWithNearbyImpl.this);
				manager.startFindRoom();
				request.keepRequest();
				request.setListener(new NearbyCancelListener(this));
			}else{
				PNLog.e(ROOM, "manager or mainActivity is null");
			}
		}else{
			PNLog.e(ROOM, "Garbevan is null");
		}
	}
	
	@Override
	protected void createForNearby(String roomName, int max_members, String userData, boolean isAnonymous) {
		GarbevanController garbevan = GarbevanController.getInstance();
		// Hosting needs a Garbevan device name because it forms the prefix of the Bluetooth name.
		// Without one, the request fails with an error.
		if(garbevan != null && garbevan.getNearbyManager() != null && NearbyManager.getGarbevanDeviceName()!=null){
			mIsOwner = true;
			mIsJoined = true;
			NearbyManager manager = garbevan.getNearbyManager();
			manager.initialize();
			// The minimum member count comes from the config value mMinNumberOfMatch, and the
			// maximum comes from the caller.
			manager.setNearbyRoom(new Room(manager).setRoomId("").setRoomName(roomName).setMaxMemberNum(max_members).setMinMemberNum(garbevan.getConfig().mMinNumberOfMatch));
			manager.addSelf(garbevan.getCurrentUser());
			// With a device prefix P and room name "Lobby", the adapter is renamed "PLobby".
			btAdapter.setName(NearbyManager.getGarbevanDeviceName() + roomName);
		
			setNearbyManagerListeners(garbevan);
			// Any running scan is stopped before this device starts hosting.
			if(garbevan.getNearbyMatchFindRoomManager()!=null) garbevan.getNearbyMatchFindRoomManager().stopFindRoom();
			startCreateNearbyRoom();
			request.setAsOkWithObject(roomName, "room_name");
		}else{
			PNLog.e(ROOM, "garbevan is null");
			request.setAsError("Garbevan is Null");
		}
		// The callback runs in both branches, so create always gets an answer right away.
		request.performCallback();
	}
	
	@Override
	protected void current_roomForNearby(Room room) {
		PNLog.d(ROOM, "Start");
		JSONObject response = new JSONObject();
		JSONObject current_room = new JSONObject();
		// memberships is always sent as an empty object. The member list comes from
		// membersForNearby.
		JSONObject memberships = new JSONObject();
		try {
			current_room.put("id", room.getRoomId());
			current_room.put("name", room.getRoomName());
			current_room.put("maxVersion", room.getMaxVersion());
			current_room.put("minVersion", room.getMinVersion());
			current_room.put("max_members", room.getMaxMemberNum());
			current_room.put("memberships", memberships);
			response.put("current_room", current_room);
			response.put("status", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.response = response.toString();
		request.performCallback();
	}
	
	@Override
	protected void findForNearby(int version, int lobby_id) {
		GarbevanController garbevan = GarbevanController.getInstance();
		if(garbevan != null && garbevan.getNearbyManager() != null){
			NearbyManager manager = garbevan.getNearbyManager();
			manager.initialize();
			// The list stays null until the next scan result arrives in onUpdateFindRooms.
			mLocalRooms = null;
			startFindNearbyRooms();
		
			manager.setNearbyLobby(GameManager.getLobbyFromId(lobby_id));
			// The request is answered OK right away. The rooms found later are pushed through
			// onRoomUpdateMethod.
			request.setAsOk();
		}else{
			PNLog.w(ROOM, "Garbevan is Null");
			request.setAsError("Garbevan is Null");
		}
		request.performCallback();
	}

	@Override
	protected void joinNearby(String room_id) {
		PNLog.d(ROOM, "Start. roomId : " + room_id);
		GarbevanController garbevan = GarbevanController.getInstance();
		
		if(garbevan!=null && garbevan.getNearbyManager()!=null && garbevan.getNearbyMatchFindRoomManager()!=null){
			NearbyManager manager = garbevan.getNearbyManager();
			NearbyMatchFindRoomManager find_manager = garbevan.getNearbyMatchFindRoomManager();
			Global.setButtonsLock(true,"joinNearbyRoom");
			setNearbyManagerListeners(garbevan);

			// A found room is known only by its name string, so that string serves as both id and
			// name.
			manager.setNearbyRoom(new Room(manager).setRoomId(room_id).setRoomName(room_id));
			find_manager.stopFindRoom();

			// The device is looked up by that same name string after the scan stops. This branch
			// sends no callback, because onJoinSuccess or onJoinFailed answers the request.
			garbevan.getNearbyManager().join(find_manager.getDevice(room_id));
		}else{
			PNLog.w(ROOM, "garbevan is null.");
			request.setAsError("Garbevan is Null");
			request.performCallback();
		}
	}

	@Override
	protected void leaveNearby() {
		PNLog.d(ROOM, "Start");
		GarbevanController garbevan = GarbevanController.getInstance();
		if(garbevan != null && garbevan.getNearbyManager() != null){
			NearbyManager manager = garbevan.getNearbyManager();
			manager.leaveFromCurrentRoom();
			manager.setNearbyRoom(null);
			request.setAsOk();
			request.performCallback();
		}else{
			PNLog.w(ROOM, "garbevan is NULL.");
			request.setAsError("Garbevan is NULL.");
			request.performCallback();
		}
		PNLog.d(ROOM, "End");
	}

	@Override
	protected void membersForNearby(Room room) {
		JSONArray members = new JSONArray();
		JSONObject response = new JSONObject();
		try {
			// Only usernames are sent, one per peer known to the nearby manager.
			for (Peer peer : (List<Peer>) GarbevanController.getInstance().getNearbyManager().getPeers()) {
				members.put(peer.getUser().getUsername());
			}
			response.put("members", members);
			response.put("status", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.response = response.toString();
		request.performCallback();
	}

	@Override
	public void onEndFindRoom() {
		PNLog.i(ROOM, "onEndFindRoom");
	}

	@Override
	public void onHostLeave() {
		PNLog.i(ROOM, "onHostLeave");
		GarbevanController.getInstance().getNearbyManager().onHostLeave();
	}

	@Override
	public void onJoinFailed() {
		PNLog.i(ROOM, "onJoinFailed");
		if(GarbevanController.getInstance() != null){
			// Every join failure is reported as "connection timeout". The buttons locked in
			// joinNearby are released only here or in onJoinSuccess.
			request.setAsError("connection timeout");
			request.performCallback();
			Global.setButtonsLock(false,"joinNearbyRoom");
		}
	}
	
	@Override
	public void onJoinSuccess() {
		PNLog.i(ROOM, "onJoinSuccess");
		GarbevanController garbevan = GarbevanController.getInstance();
		if(garbevan!=null){
			// Answers with the current room's name. For a joined room, that name is the room_id
			// that joinNearby set.
			request.setAsOkWithObject(garbevan.getCurrentRoom().getRoomName(), "room_name");
			request.performCallback();
			Global.setButtonsLock(false,"joinNearbyRoom");
		}else{
			request.setAsError();
			request.performCallback();
		}
	}
	
	@Override
	protected void onMatchStartForLocalMatch() {
		request.dashboard.loadUrl("javascript:onMatchStart()");
	}

	@Override
	protected void onMatchStartedNearby() {
		PNLog.i(ROOM, "Start");
	}
	
	@Override
	public void onPairingFailed(String reason) {
		PNLog.i(ROOM, "onPairingFailed");
	}
	
	@Override
	protected void onRoomUpdateForLocalMatch(String method) {
		PNLog.d(ROOM, "Start");
		DashboardView dashboard = request.dashboard;
		JSONObject response = new JSONObject();
		JSONArray peers = new JSONArray();
		for (Peer peer : (List<Peer>) GarbevanController.getInstance().getNearbyManager().getPeers()) {
			peers.put(peer.getUser().getUsername());
			PNLog.d(ROOM, "onRoomUpdateForLocalMatch: " + peer.getUser().getUsername());

		}
		try {
			response.put("status", "ok");
			response.put("members", peers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For the method onRoomUpdate and peers alice and bob, the page runs onRoomUpdate with a
		// JSON object holding "status":"ok" and "members":["alice","bob"].
		dashboard.loadUrl("javascript:" + method + "("+response.toString()+")");
	}
	
	@Override
	public void onUpdateFindRooms(List rooms) {
		PNLog.i(ROOM, "onUpdateFindRooms. : "+rooms.size());
		for(Object obj : rooms){
			// Every element of rooms must be a String, because each one is cast when it is logged
			// and again when it is turned into a Room.
			PNLog.i(ROOM, "Room:"+(String)obj);
		}
		mLocalRooms = rooms;
		JSONObject response = new JSONObject();
		JSONArray rooms_response = new JSONArray();
		for(String name : (List<String>)mLocalRooms){
			try {
				Room room = new Room();
				room.setRoomId(name);
				room.setRoomName(name);
				// Each name becomes a temporary Room with id and name equal, serialized through
				// its JsonRepresentation.
				rooms_response.put(new JSONObject(room.JsonRepresentation().toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			response.put("rooms", rooms_response);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		request.response = response.toString();
		// Scan results go to the page's room update method, not the plain request callback.
		request.performCallbackWithMethod(onRoomUpdateMethod);
	}

	@Override
	protected void onUpdateRoomMembersNearby() {
		PNLog.d(ROOM, "Start");
		// With no update method registered, member changes are only logged.
		if (onRoomUpdateMethod != null) { // Update only members
			onRoomUpdateForLocalMatch(onRoomUpdateMethod);
		} else {
			PNLog.w(ROOM, "onRoomUpdateMethod is null");
		}
	}

	@Override
	protected void showForNearby(String room_id) {
		PNLog.d(ROOM, "Start");
		JSONObject response = new JSONObject();
		try {
			// Reads the current room rather than looking up room_id.
			Room room = GarbevanController.getInstance().getCurrentRoom();
			response.put("room", new JSONObject(room.JsonRepresentation().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.response = response.toString();
		request.performCallback();
		
	}

	public static RoomController.RoomControllerFactory getFactory() {
		return new NearbyRoomControllerFactory();
	}
}
