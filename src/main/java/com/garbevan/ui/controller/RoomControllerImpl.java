/*
 * Handles room requests from the dashboard web view (create, find, join, leave, members, show,
 * current room, quick match) and reports progress and results back as JavaScript calls. Each
 * public action reads its parameters from the inherited request and branches on
 * MatchController.getState(). Internet requests go to GarbevanController calls with listener
 * objects built around this controller. Most nearby hooks answer "not support". The controller
 * also receives pairing and room-update events once setupSomeListeners registers it, and it uses
 * the JavaScript callback names stored by create, join, find and quick_match when rooms update or
 * a match fails to start.
 */
package com.garbevan.ui.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbevan.Config;
import com.garbevan.Global;
import com.garbevan.InternalSettings;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.api.manager.GameManager;
import com.garbevan.api.networklmpl.udp.Pairing;
import com.garbevan.api.networklmpl.udp.PairingListener;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.RoomUpdateListener;
import com.garbevan.ui.parts.DashboardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields hold state shared between the request entry points and the asynchronous listener
 * callbacks, so one instance carries a whole create/join/quick-match flow.
 */
public class RoomControllerImpl extends NativeController implements PairingListener, RoomUpdateListener {
	
	/**
	 * Tag passed to Global.setButtonsLock when a network room creation starts.
	 */
	private static final String BUTTON_LOCK_TAG_CREATE = "createNetwork";
	/**
	 * Tag passed to Global.setButtonsLock when a network join starts.
	 */
	private static final String BUTTON_LOCK_TAG_JOIN = "joinNetwork";
	/**
	 * Name of the dashboard JavaScript function to call on room updates; while it is null,
	 * onRoomsUpdate only logs a warning.
	 */
	protected String onRoomUpdateMethod = null;
	/**
	 * Set only by join, from the on_room_destroy parameter.
	 */
	protected String onRoomDestoryMethod = null;
	boolean mShouldCancelMatching;
	/**
	 * True while a quick match is running. onFailure uses it to choose between reporting an error
	 * and creating a room of our own; create and join reset it to false.
	 */
	boolean mNowTryingToQuickMatch;
	protected boolean mIsOwner;
	/**
	 * Guards joinToSpecifyRoom and onDone so the final join request is not issued twice.
	 */
	protected boolean mIsJoined;
	protected List mLocalRooms;
	/**
	 * Dashboard JavaScript function called when a match fails to start; while it is null,
	 * onMatchStartFailed only logs.
	 */
	protected String onMatchStartFailed = null;
	/**
	 * Created in setupAutoStartingMechanismForQuickMatch on the calling thread's looper to post
	 * the quick-match timer.
	 */
	private Handler mHandler;	// for quick matching
	/**
	 * Room names that decideRoomToJoin must skip, compared by exact string equality.
	 */
	private List mFailedRoomNames = new ArrayList();
	/**
	 * Number of pairings finished in the current round; onStartPairing resets it and onDone
	 * compares it with the room's member count.
	 */
	private int mEndPairngNum = 0;

	/**
	 * Creates a public room with grade range "all", naming it from the user's username and using
	 * mMinNumberOfMatch as its member limit. Unlike createForNetwork, it does not lock the
	 * buttons.
	 */
	final void createARoomByMyself(int lobbyId) {
		updateMessage(R.string.PN_MATCH_Creating_a_room);
		final GarbevanController controller = GarbevanController.getInstance();
		String name = String.format("%s's room", controller.getCurrentUser().getUsername());
		controller.internetMatchCreateRoom(name, lobbyId, controller.getConfig().mMinNumberOfMatch, "all", true, new RoomCreateListener(this, request.defaultManagerListener));
	}

	/**
	 * Locks the dashboard buttons before the asynchronous create. The requestFromQuickMatch flag
	 * travels to RoomCreateNetworkListener, which handles the result.
	 */
	private void createForNetwork(String roomName, int maxMembers, String gradeRange, boolean isPublic, boolean requestFromQuickMatch) {
		this.updateMessage(R.string.PN_MATCH_Creating_a_room);
		Global.setButtonsLock(true, BUTTON_LOCK_TAG_CREATE);
		
		final GarbevanController controller = GarbevanController.getInstance();
		
		// The room is created in the current lobby, so callers must set the current lobby first.
		controller.internetMatchCreateRoom(
										  roomName,    //room name
										  controller.getCurrentLobby().getId(),
										  maxMembers,       		    //max number of memberships
										  gradeRange, 	//grade range
										  isPublic,                    //publicity
										  new RoomCreateNetworkListener(this, request.defaultManagerListener, requestFromQuickMatch));

	}

	protected void createForNearby(String roomName, int maxMembers, String gradeRange, boolean isPublic) {
		 performUnsupportedNearby();
	}

	/**
	 * Clears the pairing and room-update listeners first, so that no earlier room's events reach
	 * this controller before setupSomeListeners registers it again for the new room.
	 */
	final void createQuickMatchRoom() {
		initSomeListeners();
		
		final GarbevanController controller = GarbevanController.getInstance();
		 
		this.updateMessage(R.string.PN_MATCH_Creating_a_room);
		String name = controller.getCurrentUser().getDisplayname();
		
		// The quick-match room holds exactly the configured minimum match size.
		int maxMember = controller.getConfig().mMinNumberOfMatch;
		
		createForNetwork(createRoomName(name), maxMember, "all", true, true);
	}

	/**
	 * Builds a default room name. A null member name gives the time, for example "121034 room".
	 * Names up to 30 characters give "<name>'s room". Longer names keep their first 30 characters
	 * plus "...", giving "<30 chars>...'s room".
	 */
	private String createRoomName(String memberName) {
		String ret = null;
		if (memberName == null) {
			SimpleDateFormat sdfNow = new SimpleDateFormat("HHmmss"); // e.g., 121034 
		    String tmpStr = sdfNow.format(new Date());
		    ret = new StringBuilder(String.valueOf(tmpStr)).append(" room").toString();
		} else {
			String formatedName = memberName;
			if (formatedName.length() > 30) {
				memberName = formatedName.substring(0, 30);
				formatedName = new StringBuilder(String.valueOf(memberName)).append("...").toString();
			}
			String roomName = String.format("%s's room", formatedName );
			ret = roomName;
		}
		return ret;
	}

	/**
	 * Fetches member icon URLs first; CurrentRoomCallback builds the reply once they arrive.
	 */
	private void current_roomForNetwork(Room room) {
		this.getRoomMemberIconUrl(room, new CurrentRoomCallback(this, room));
	}

	protected void current_roomForNearby(Room room) {
		performUnsupportedNearby();
	}

	/**
	 * Picks a room for quick match. It drops rooms whose names are in mFailedRoomNames and groups
	 * the rest by their maximum member count. It then takes a random room from the smallest group
	 * with a maximum of 2, 3 or 4. For example, if the maximums are 4, 3 and 3, one of the two
	 * rooms with a maximum of 3 is chosen. Rooms with other maximums are never chosen, and an
	 * empty or fully filtered list gives null.
	 */
	final Room decideRoomToJoin(List aryRooms) {
		PNLog.w(LogFilter.ROOM, "decideRoomToJoin");
		List myAryRooms = new ArrayList();
		for (Object objRoom: aryRooms) {
			Room room = (Room) objRoom;
			boolean removeFlag = false;
			Iterator ite = mFailedRoomNames.iterator();
			while (ite.hasNext()) {
				String failedRoomName = (String) ite.next();
				if (failedRoomName.equals(room.getRoomName())) {
					removeFlag = true;
				}
			}
			if (!removeFlag) {
				myAryRooms.add(room);
			}
		}
		
		Map memberCountsToRoom = new HashMap();
		for (Object obj: myAryRooms) {
			Room room = (Room) obj;
			Integer numberOfMember = room.getMaxMemberNum();
			if (memberCountsToRoom.get(numberOfMember) == null) {
				memberCountsToRoom.put(numberOfMember, new ArrayList());
			}
			((List)memberCountsToRoom.get(numberOfMember)).add(room);
		}
		
		// Tries group sizes in ascending order and returns at the first non-empty group, so
		// smaller rooms are preferred.
		for(int i = 2; i < 5; i++) {
			if (memberCountsToRoom.get(i) != null) {
				List candidateRooms = (List) memberCountsToRoom.get(i);
				// A group only exists once a room has been added to it, so its size is at least 1
				// and nextInt never receives 0.
				int randomIndex = new Random().nextInt(candidateRooms.size());	
				return (Room) candidateRooms.get(randomIndex);
			}
		}
		return null;
	}
	
	/**
	 * Keeps names of up to 40 characters. A longer name that contains "<display name>'s room" is
	 * rebuilt as "<first 30 chars of display name>...'s room", and everything else in it is
	 * dropped. Any other long name is cut to 37 characters plus "...", which gives exactly 40.
	 */
	private String extractRoomName(String roomName) {
		String displayName = roomName;
		if (displayName.length() > 40) {
			final GarbevanController controller = GarbevanController.getInstance();
			String userName = controller.getCurrentUser().getDisplayname();
			String defaultRoomName = new StringBuilder(String.valueOf(userName)).append("'s room").toString();
			if (displayName.contains(defaultRoomName)) {
				String shortUserName = userName;
				if (shortUserName.length() > 30) {
					shortUserName = shortUserName.substring(0, 30);
				}
				shortUserName = new StringBuilder(String.valueOf(shortUserName)).append("...'s room").toString();
				displayName = shortUserName;
			} else {
				displayName = displayName.substring(0, 37); 
				displayName = new StringBuilder(String.valueOf(displayName)).append("...").toString();
			}
		}
		return displayName;
	}
	
	/**
	 * Requests rooms with a null first argument, starting at the given offset and limit.
	 * RoomFindImageListener handles the result for this lobby.
	 */
	private void findForNetwork(int offset, int limit, int lobbyId) {
		final GarbevanController controller = GarbevanController.getInstance();
		controller.internetMatchFindRoom(null,
		                                offset, 
		                                limit,
		                                lobbyId,
		                                new RoomFindImageListener(this, request.defaultManagerListener, controller, lobbyId) );
	}

	public static RoomController.RoomControllerFactory getFactory() {
		return new RoomControllerFactoryImpl();
	}

	/**
	 * Builds one JSON object per member with the session id, address, an empty "nat" value and the
	 * user's JSON. If a put throws, that peer is left out and the rest are still added.
	 */
	final JSONArray getMemberships(Room room) {
		JSONArray responseArray = new JSONArray();
		for (Peer peer: room.getRoomMembers()) {
			JSONObject peerJSON = new JSONObject();
			try {
				peerJSON.put("id", peer.getUser().publicSessionId);
				peerJSON.put("ip", peer.getAddress());
				peerJSON.put("nat", "");
				peerJSON.put("user", peer.getUser().toJSONObject());
				responseArray.put(peerJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return responseArray;
	}

	/**
	 * Collects the users in member order and asks the user manager for their image URLs. The given
	 * callback is reached asynchronously through ImageUrlListListener.
	 */
	final void getRoomMemberIconUrl(Room myRoom, ResultCallback callback) {
		List users = new ArrayList();
		
		for (Peer peer : myRoom.getRoomMembers()) {
			users.add(peer.getUser());
		}
		
		GarbevanController.getInstance().getUserManager().getImageURLForListUser(users, new ImageUrlListListener(this, callback));
	}

	private void initSomeListeners() {
		final GarbevanController controller = GarbevanController.getInstance();
		
		// clear the pairing and room update callbacks
		controller.setInternetMatchPairingListener(null);
		controller.setRoomUpdateListener(null);
	}
	
	/**
	 * Requests the room's memberships rather than joining directly. The actual join request is
	 * made by joinToSpecifyRoom, which onDone calls once every member has finished pairing.
	 */
	final void joinForNetwork(String roomId) {
		PNLog.d(LogFilter.ROOM, "Start");
		request.waitForServerResponse();	
		Global.setButtonsLock(true, BUTTON_LOCK_TAG_JOIN);
		
		final GarbevanController controller = GarbevanController.getInstance();
		controller.getRoomManager().memberships(roomId, new RoomJoinNetworkListener(this, request.defaultManagerListener, controller));
	}

	protected void joinNearby(String roomId) {
		performUnsupportedNearby();
	}

	/**
	 * Clears the request's performed flag so the join result can fire the dashboard callback
	 * again, then joins only if not already joined.
	 */
	private void joinToSpecifyRoom(Room room) {
		PNLog.i(LogFilter.ROOM, "start joinRoom");
		request.setPerformed(false);
		if (!mIsJoined) {
			final GarbevanController controller = GarbevanController.getInstance();
		    controller.getRoomManager().join(room.getRoomId(), new RoomJoinListener(this, request.defaultManagerListener));
		}
	}

	/**
	 * Sends the leave request and immediately deletes all pairings, without waiting for
	 * RoomLeaveListener.
	 */
	private void leaveNetwork() {
		final GarbevanController controller = GarbevanController.getInstance();
		controller.internetMatchLeaveRoom(new RoomLeaveListener(this, request.defaultManagerListener));
		
		// unregister all p2p communication network
		controller.deleteInternetMatchAllPairing();
	}

	protected void leaveNearby() {
		 performUnsupportedNearby();
	}

	private void membersForNetwork(Room room) {
		this.getRoomMemberIconUrl(room, new MembershipsCallback(this, room));
	}

	protected void membersForNearby(Room room) {
		 performUnsupportedNearby();
	}

	/**
	 * Counts each finished pairing. When the count reaches the room's member count and the room is
	 * not yet joined, it joins. For example, with 3 members the third onDone triggers the join.
	 * Later calls see a different count and do nothing.
	 */
	@Override
	public void onDone(Peer peer) {
		PNLog.i(LogFilter.ROOM, "call RoomController::onDone(). Pairling onDone");
		Room myRoom = GarbevanController.getInstance().getCurrentRoom();
		mEndPairngNum++;
		if ((!mIsJoined) && (mEndPairngNum == myRoom.getRoomMembers().size())) {
			this.joinToSpecifyRoom(myRoom);
		}
	}

	@Override
	public void onFailure(String message) {
		PNLog.w(LogFilter.ROOM, "PairingListener::onFailure. message is " + message);
		Global.setButtonsLock(false, "PairingListener. onFailure");
		
		if (message.equals("Pairing failed.")) {
		
			// An explicit join with a failed pairing stops the heartbeat and reports the error to
			// the dashboard. If this device is already in the room, a new member's failure is only
			// logged.
			if (!mNowTryingToQuickMatch) {
				if (!mIsJoined) {
					PNLog.w(LogFilter.ROOM, "Try Join. But Pairing failed.");
					UDPController.forbidHeartBeat();
					request.setAsError(message);
					request.performCallback();			
				} else {
					PNLog.w(LogFilter.ROOM, "New Member Came to MyRoom. But Pairing failed.");
				}
			} else {
				// During a quick match that has not joined yet, the controller drops every pairing
				// and stops the heartbeat, then creates its own quick-match room instead.
				if (!mIsJoined) {
					PNLog.i(LogFilter.ROOM, "Tried joining room. But pairing failed. So create my Room.");
					GarbevanController.getInstance().deleteInternetMatchAllPairing();
									
					UDPController.forbidHeartBeat();
					
					this.createQuickMatchRoom();
				} else {
					PNLog.w(LogFilter.ROOM, "New member came to myRoom. But pairing failed.");
				}
			}
		}
	}

	@Override
	public void onGameStart() {
		PNLog.i(LogFilter.ROOM, "Start");
		request.requestController.dismissDashboard();
	}
	
	/**
	 * Forwards to the Internet or Local handler only when the dashboard supplied a failure
	 * function; in any other state nothing is called.
	 */
	private void onMatchStartFailed(){
		if(onMatchStartFailed != null){
			if(MatchController.getState() == MatchController.MatchState.Internet){
				this.onMatchStartFailedForInternetMatch(onMatchStartFailed);
			}
			else if(MatchController.getState() == MatchController.MatchState.Local){
				this.onMatchStartFailedForLocalMatch(onMatchStartFailed);
			}
		}
		else{
			PNLog.w(LogFilter.ROOM, "onMatchStartFailed call Failed. method name is null");
		}
	}

	/**
	 * Stops the heartbeat and calls the stored onMatchStartFailed JavaScript function with
	 * {"error":"error"}.
	 */
	protected void onMatchStartFailedForInternetMatch(String onMatchStartFailedMethodName) {
		DashboardView dashboard = request.dashboard;
		
		UDPController.forbidHeartBeat();
		
		JSONObject status = new JSONObject();
		try{
			status.put("error", "error");
		}
		catch (JSONException e){e.printStackTrace();}
		
		
		// Produces, for example, "javascript:fail({"error":"error"})" when the stored name is
		// "fail".
		dashboard.loadUrl("javascript:" + onMatchStartFailed + "(" + status.toString() +")");
	}
	
	protected void onMatchStartFailedForLocalMatch(String onMatchStartFailedMethodName) {
		// Nothing to do
	}
	
	/**
	 * Calls the fixed dashboard function onMatchStart with no arguments.
	 */
	private void onMatchStartForInternetMatch(){
		final DashboardView dashboard = request.dashboard;
		
		dashboard.loadUrl("javascript:onMatchStart()");
	}
	
	protected void onMatchStartForLocalMatch(){
		// do nothing
	}
	
	@Override
	public void onMatchStartTimeout() {
		PNLog.i(LogFilter.ROOM, "Start");
		this.onMatchStartFailed();
	}

	@Override
	public void onMatchStarted() {
		PNLog.i(LogFilter.ROOM, "Start");
        if(MatchController.getState() == MatchController.MatchState.Internet){
        	this.onMatchStartedNetwork();
        }
        else if(MatchController.getState() == MatchController.MatchState.Local){
        	this.onMatchStartedNearby();
        }
	}

	/**
	 * Starts the room's game session before telling the dashboard that the match has started.
	 */
	private void onMatchStartedNetwork() {		
		final Room room = GarbevanController.getInstance().getCurrentRoom();
		
		// start GameSession
		room.mGameSession.startGameSession();
		
		this.onMatchStartForInternetMatch();
	}

	/**
	 * Runs only in debug mode; otherwise progress messages are dropped.
	 */
	final void onProgressMessageUpdate(String messageText) {
		if ( InternalSettings.IS_DEBUG_MODE ) {
			final GarbevanController controller = GarbevanController.getInstance();
			final Room room = controller.getCurrentRoom();
			PNLog.d(LogFilter.ROOM, "is calling to onProgressMessageUpdate. Room name is " + room.getRoomName() );
			switch (MatchController.getState()) {
			case Internet:
				onProgressMessageUpdateForInternetMatch(messageText, room);
				break;
			case Local:
				onProgressMessageUpdateForLocalMatch(messageText, room);
				break;
			default:
				break;
			}
		}
	}
	

	private void onProgressMessageUpdateForInternetMatch(String messageText, Room room) {
		final DashboardView dashboard = request.dashboard;
		// For example, the message "Waiting" and room "Bob's room" become
		// onProgressMessageUpdate("Waiting. Bob's room"). JSONObject.quote escapes quotes in the
		// combined string.
		String str = new StringBuilder(String.valueOf(messageText)).append(". ").append(room.getRoomName()).toString();
		dashboard.loadUrl("javascript:onProgressMessageUpdate(" + JSONObject.quote(str) + ")");
	}

	protected void onProgressMessageUpdateForLocalMatch(String messageText, Room room) {
		//nop
	}

	@Override
	public void onRematchCancel() {
		PNLog.i(LogFilter.ROOM, "Start");
		// Declines the rematch for the current room's game session.
		GarbevanController.getInstance().getCurrentRoom().mGameSession.sendRematchRequest(false);
	}

	@Override
	public void onRematchOk() {
		PNLog.i(LogFilter.ROOM, "Start");
		// Accepts the rematch for the current room's game session.
		GarbevanController.getInstance().getCurrentRoom().mGameSession.sendRematchRequest(true);
	}

	@Override
	public void onResult(Pairing pairing, final int resultCode) {
	}

	private void onRoomsUpdate() {
		if(onRoomUpdateMethod != null){
			if(MatchController.getState() == MatchController.MatchState.Internet){
				onRoomUpdateForInternetMatch(onRoomUpdateMethod);
			}
			else if(MatchController.getState() == MatchController.MatchState.Local){
				onRoomUpdateForLocalMatch(onRoomUpdateMethod);
				
				// In Local mode, a nearby room with all its members also triggers the local
				// match-start hook. Each step of the chain is null-checked, so a missing manager
				// or room skips this.
				if(GarbevanController.getInstance() != null
						&& GarbevanController.getInstance().getNearbyManager() != null
						&& GarbevanController.getInstance().getNearbyManager().getNearbyRoom() != null
						&& GarbevanController.getInstance().getNearbyManager().getNearbyRoom().isFullMember()){
					this.onMatchStartForLocalMatch();
				}
			}
		}
		else{
			PNLog.w(LogFilter.ROOM, "onRoomUpdate call Failed. method name is null");
		}
	}

	/**
	 * Fetches member icons, after which DashboardUpdateCallback calls the given JavaScript
	 * function with the room data.
	 */
	protected void onRoomUpdateForInternetMatch(String onRoomUpdateMethodName) {
		Room myRoom = GarbevanController.getInstance().getCurrentRoom();
		this.getRoomMemberIconUrl(myRoom, new DashboardUpdateCallback(this, myRoom, onRoomUpdateMethodName));
	}
	
	protected void onRoomUpdateForLocalMatch(String onRoomUpdateMethodName) {
		//nop
	}
	
	@Override
	public void onShowRematchDialog() {
		PNLog.i(LogFilter.ROOM, "Start");
	}
	
	@Override
	public void onStartPairing(){
		PNLog.i(LogFilter.ROOM, "onStartPairing");
		// Starts each pairing round at zero, so onDone counts only pairings from the current
		// round.
		mEndPairngNum = 0;
	}
	
	@Override
	public void onSynchronousProcessingTimeout() {
		PNLog.i(LogFilter.ROOM, "Start");
		this.onMatchStartFailed();
	}
	
	@Override
	public void onTimeout() {
		PNLog.i(LogFilter.ROOM, "onTimeout");
	}
	
	@Override
	public void onUpdateRoomMembers() {
		PNLog.i(LogFilter.ROOM, "Start");
        // Does the mode-specific member handling first, then notifies the dashboard through
        // onRoomsUpdate.
        if(MatchController.getState() == MatchController.MatchState.Internet){
            this.onUpdateRoomMembersNetwork();
        }
        else if(MatchController.getState() == MatchController.MatchState.Local){
            this.onUpdateRoomMembersNearby();
        }
		this.onRoomsUpdate();
	}

	private void onUpdateRoomMembersNetwork() {	
		// log the member list
		final GarbevanController controller = GarbevanController.getInstance();
		final Room myRoom = controller.getCurrentRoom();
		List memberships = myRoom.getRoomMembers();
		StringBuffer roomMemberNames = new StringBuffer();
		roomMemberNames.append("Size is " + memberships.size() + ". ");
		for (Object objPeer: memberships) {
			Peer peer = (Peer) objPeer;
			String str = new StringBuilder(String.valueOf(peer.toString()))
									.append(", ")
									.toString();
			roomMemberNames.append(str);
		}
		PNLog.i(LogFilter.ROOM, roomMemberNames.toString());	
		
		// Shows "match will start soon" only when the member list exactly fills the room's
		// maximum.
		if (memberships.size() == myRoom.getMaxMemberNum()) {
			this.updateMessage(R.string.PN_MATCH_Match_will_start_soon);
		}
	}

	protected void onUpdateRoomMembersNearby() {
		 performUnsupportedNearby();
	}
	
	/**
	 * The message_id parameter is an index into the seven-entry list below, so only 0 to 6 are
	 * valid; for example "0" selects the finding-rooms text. A non-numeric value makes parseInt
	 * throw, and an index outside 0 to 6 makes get throw.
	 */
	public void quickMatchProgressMessage(){
		PNLog.w(LogFilter.ROOM, "quickMatchProgressMessage");
		List msgList = new ArrayList();
		msgList.add(Integer.valueOf(R.string.PN_MATCH_FINDING_ROOMS));
		msgList.add(Integer.valueOf(R.string.PN_ERROR_failed_remove_room));
		msgList.add(Integer.valueOf(R.string.PN_UDP_FAIL_p2p_speed_is_late));
		msgList.add(Integer.valueOf(R.string.PN_INTERNET_MATCH_ERROR_UHP_error));
		msgList.add(Integer.valueOf(R.string.PN_ERROR_failed_remove_room));
		msgList.add(Integer.valueOf(R.string.PN_MATCH_Creating_a_room));
		msgList.add(Integer.valueOf(R.string.PN_UI_Rematch_Waiting_for_other_players));

		Map params = request.getParams();
		int messageIdIndex = Integer.parseInt((String) params.get("message_id"));
		int messageId = ((Integer)msgList.get(messageIdIndex)).intValue();

		final GarbevanController controller = GarbevanController.getInstance();
		
		Context context = controller.getAppContext();
		
		String message = context.getString(messageId);

		// The localized text is placed into {"message":"..."} and sent back through the request
		// callback.
		request.response = String.format("{\"message\":\"%s\"}", message);
		request.performCallback();
	}
	
	protected void onMatchStartedNearby() {
		 performUnsupportedNearby();
	}
	
	/**
	 * Resets ownership and join state, then starts finding rooms. The lobby_id parameter must be a
	 * numeric string, or parseInt throws.
	 */
	public void autoSelectRoomAndJoin() {
		PNLog.w(LogFilter.ROOM, "autoSelectRoomAndJoin");
		mIsOwner = false;
		mIsJoined = false;
		
		Map params = request.getParams();
		
		PNLog.w(LogFilter.ROOM, "lobby id = " + (String) params.get("lobby_id"));
		this.startFindingRooms(Integer.parseInt((String) params.get("lobby_id")));
	}

	/**
	 * Missing parameters fall back to grade range "all", not public, -1 members and lobby -1. The
	 * JavaScript callback names are stored for later room updates and start failures.
	 */
	public void create() {
		PNLog.d(LogFilter.ROOM, "Start room/create.");
		mNowTryingToQuickMatch = false;
		request.waitForServerResponse();	
		
		Map params = request.getParams();
		String roomName = null;
		boolean publicity = false;
		String gradeRange = "all";
		int maxMembers = -1;
		int lobbyId = -1;
		
		String tmpStr = (String)params.get("name");
		roomName = extractRoomName(tmpStr);
		
		tmpStr = (String)params.get("grade_range");
		if (tmpStr == null) {
			gradeRange = "all";
		}
		else {
			gradeRange = (String)params.get("grade_range");
		}
		
		tmpStr = (String)params.get("is_public");
		if (tmpStr == null) {
			publicity = false;
		} else {
			publicity = java.lang.Boolean.parseBoolean((String)params.get("is_public"));
		}
		
		tmpStr = (String)params.get("max_members");
		if (tmpStr == null ) {
			maxMembers = -1;
		}
		else {
			maxMembers = Integer.parseInt((String)params.get("max_members"));
		}
		
		tmpStr = (String) params.get("lobby_id");
		
		if (tmpStr != null) {
			lobbyId = Integer.parseInt((String) params.get("lobby_id"));
		}
		
		onRoomUpdateMethod = (String) params.get("on_room_update");
		onMatchStartFailed = (String) params.get("on_match_start_failed");
		
        if(MatchController.getState() == MatchController.MatchState.Internet){
		    // The current lobby must be set before createForNetwork, because that method reads
		    // getCurrentLobby().getId().
		    GarbevanController.getInstance().setCurrentLobbyFromId(lobbyId);
		    this.createForNetwork(roomName, maxMembers, gradeRange, publicity, false);
        }
        else if(MatchController.getState() == MatchController.MatchState.Local){
        	GarbevanController.getInstance().getNearbyManager().setNearbyLobby(GameManager.getLobbyFromId(lobbyId));
        	this.createForNearby(roomName, maxMembers, gradeRange, publicity);
        }
		
	}

	public void current_room() {
		PNLog.d(LogFilter.ROOM, "Start");
		
		request.waitForServerResponse();	
		final GarbevanController controller = GarbevanController.getInstance();
		Room room = controller.getCurrentRoom();
		
        if(MatchController.getState() == MatchController.MatchState.Internet){
            this.current_roomForNetwork(room);
        }
        else if(MatchController.getState() == MatchController.MatchState.Local){
        	this.current_roomForNearby(room);
        }
	}

	/**
	 * Any of lobby_id, limit and offset that is absent or the literal string "null" stays 0. This
	 * action stores its update function from on_rooms_update, unlike create and join, which use
	 * on_room_update.
	 */
	public void find() {
		PNLog.d(LogFilter.ROOM, "Start");
		request.waitForServerResponse();	
		
		Map params = request.getParams();
		int lobbyId = 0;
		int limit = 0;
		int offset = 0;
		String str = null;
		
		str = (String)params.get("lobby_id");
		if ( str != null && !str.equals("null") ) {
			lobbyId = Integer.parseInt((String)params.get("lobby_id"));
		}
		str = (String)params.get("limit");
		if ( str != null && !str.equals("null") ) {
			limit = Integer.parseInt((String)params.get("limit"));
		}
		str = (String)params.get("offset");
		if ( str != null && !str.equals("null") ) {
			offset = Integer.parseInt((String)params.get("offset"));
		}
		onRoomUpdateMethod = (String) params.get("on_rooms_update");
		
        if(MatchController.getState() == MatchController.MatchState.Internet){
		    GarbevanController.getInstance().setCurrentLobbyFromId(lobbyId);
		    this.findForNetwork(offset, limit, lobbyId);
      	}
        else if(MatchController.getState() == MatchController.MatchState.Local){
		    GarbevanController.getInstance().getNearbyManager().setNearbyLobby(GameManager.getLobbyFromId(lobbyId));
		    this.findForNearby(limit, lobbyId);
      	}
	}

	protected void findForNearby(int limit, int lobbyId) {
		 performUnsupportedNearby();
	}

	public void join() {
		PNLog.d(LogFilter.ROOM, "Start");
		request.waitForServerResponse();	
		mIsOwner = false;
		mNowTryingToQuickMatch = false;
		
		Map params = request.getParams();
		
		String roomId;
		roomId = (String) params.get("room_id");
		
		onRoomUpdateMethod = (String) params.get("on_room_update");
		onRoomDestoryMethod = (String) params.get("on_room_destroy");
		onMatchStartFailed = (String) params.get("on_match_start_failed");
		
        // In any state other than Internet or Local, the request gets no reply here.
        if(MatchController.getState() == MatchController.MatchState.Internet){
		    this.joinForNetwork(roomId);
		}
        else if(MatchController.getState() == MatchController.MatchState.Local){
        	this.joinNearby(roomId);
		}

	}

	public void leave() {
		PNLog.d(LogFilter.ROOM, "Start");
		request.waitForServerResponse();	
		
		Room myRoom = GarbevanController.getInstance().getCurrentRoom();
		
        if(MatchController.getState() == MatchController.MatchState.Internet){
			int maxMemberNum = myRoom.getMaxMemberNum();
			// Leaving is refused once the room is full by this count. With a maximum of 4, three
			// pairings are refused with "full member", while two pairings lead to leaveNetwork.
			if (maxMemberNum != myRoom.valuesPairingTable().size()+1 ) {
				this.leaveNetwork();
			} else {
				PNLog.w(LogFilter.ROOM, "already full member. So can't leave this room."); 
				request.setAsError("full member");
				request.performCallback();
			}
        }
        else if(MatchController.getState() == MatchController.MatchState.Local){
        	this.leaveNearby();
        }

		PNLog.d(LogFilter.ROOM, "End");
	}

	public void members() {
		PNLog.d(LogFilter.ROOM, "Start");
		request.waitForServerResponse();	
		
		Room myRoom = GarbevanController.getInstance().getCurrentRoom();
		
        if(MatchController.getState() == MatchController.MatchState.Internet){
            this.membersForNetwork(myRoom);
        }
        else if(MatchController.getState() == MatchController.MatchState.Local){
        	this.membersForNearby(myRoom);
        }

	}

	/**
	 * Marks the request as failed with "not support" and fires the callback, so a waiting
	 * dashboard request still completes.
	 */
	private void performUnsupportedNearby() {
		PNLog.w(LogFilter.ROOM, "not Support Nearby.");
		request.setAsError("not support");
		request.performCallback();
	}
	
	/**
	 *  quick match
	 */
	
	/**
	 * set a timer that fires after the configured quick match time limit
	 */
	final void setupAutoStartingMechanismForQuickMatch(final String lobbyID) {
		final GarbevanController controller = GarbevanController.getInstance();
		
		
		// The limit is in seconds. A value of 0 or less sets no timer, while 30, for example,
		// posts QuickMatchStartRunnable after 30000 ms.
		int waitSeconds = controller.getConfig().mQuickMatchTimeLimit;

		if ( waitSeconds > 0 ) {
			mHandler = new Handler(Looper.myLooper());
			
			mHandler.postDelayed(new QuickMatchStartRunnable(this, lobbyID), waitSeconds * 1000);
		}
	}
	
	/**
	 * Counterpart of initSomeListeners: it binds the UDP controller to the room and registers the
	 * room's game session with the UDP service under its class name. It also registers a session
	 * listener, makes the controller the rematch listener, and makes this object the pairing and
	 * room-update listener.
	 */
	final void setupSomeListeners(Room room) {
		final GarbevanController controller = GarbevanController.getInstance();
		controller.getUDPController().setCurrentRoom(room);
		UDPConnectionService.getInstance().registerListener(room.mGameSession.getClass().getName(), room.mGameSession);
		// set game session listener
		room.registerGameSessionListener(this.getClass().toString(), new RoomControllerGameSessionListener());
		room.mGameSession.setRematchListener(controller);
		controller.setInternetMatchPairingListener(this);
		controller.setRoomUpdateListener(this);
	}
	
	public void show() {
		PNLog.d(LogFilter.ROOM, "Start");
		request.waitForServerResponse();	
		Map params = request.getParams();
		String roomId= (String)params.get("room");
		
		switch(MatchController.getState()){
		case Internet:
			this.showForNetwork(roomId);
			break;
		case Local:
			this.showForNearby(roomId);
			break;
		default:
			break;
		}
	}

	protected void showForNearby(String roomId) {
		 performUnsupportedNearby();
	}

	private void showForNetwork(String roomId) {
		final GarbevanController controller = GarbevanController.getInstance();
		controller.getRoomManager().show(roomId, new RoomShowListener(this, request.defaultManagerListener));
	}

	/**
	 * Searches the first 10 rooms of the lobby with a null first argument. RoomFindListener
	 * handles the result.
	 */
	private void startFindingRooms(int lobby_id) {
	    PNLog.w(LogFilter.ROOM, "startFindingRooms");
	    final GarbevanController controller = GarbevanController.getInstance();
	    Integer defaultLimit = Integer.valueOf(10);

	    int limit = defaultLimit.intValue();
	    
	     controller.internetMatchFindRoom(
	                                    null,
	                                    0,
	                                    limit,
	                                    lobby_id,
	                                    new RoomFindListener(this, request.defaultManagerListener, lobby_id, controller));
	}
	
	/**
	 * Quick match first looks for a single room in the lobby. The flag is set before the search so
	 * that a later pairing failure makes onFailure create a room rather than report an error.
	 */
	public void quick_match() {
		request.waitForServerResponse();		
		
		Map params = request.getParams();
		
		int lobbyId = 0;
		String str;
		str = (String)params.get("lobby_id");
		if ( str != null && !str.equals("null") ) {
			lobbyId = Integer.parseInt((String)params.get("lobby_id"));
		}
		onRoomUpdateMethod = (String) params.get("on_room_update");
		onMatchStartFailed = (String) params.get("on_match_start_failed");
		
		final GarbevanController controller = GarbevanController.getInstance();
		
	    controller.setCurrentLobbyFromId(lobbyId);
	    
		
	    mNowTryingToQuickMatch = true;
	    
	     controller.internetMatchFindRoom(
	                                    null,
	                                    0, 
	                                    1,
	                                    lobbyId,
	                                    new QuickMatchRoomFindListener(this, request.defaultManagerListener));
	}
	
	/**
	 * Reports the configured lower and upper member limits as {"status":"ok",...}. If building the
	 * JSON fails, the request is marked as an error instead.
	 */
	public void room_member_limit() {
		final GarbevanController controller = GarbevanController.getInstance();
		JSONObject obj = new JSONObject();
		Config config = controller.getConfig();
		try {
			obj.put("status", "ok");
			obj.put("lower_limit", config.mMinNumberOfMatch);
			obj.put("upper_limit", config.mMaxNumberOfMatch );
			request.response = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			request.setAsError(e.getMessage());
		}
	}
	
	/**
	 * Resolves the string resource through the application context and forwards it to the String
	 * overload.
	 */
	public void updateMessage(int stringId) {
		final GarbevanController controller = GarbevanController.getInstance();
		String str = controller.getAppContext().getString(stringId);
		updateMessage(str);
	}
	
	public void updateMessage(String message) {
		// For example, "Creating" becomes
		// roomController.updateMessage("{\"message\":\"Creating\"}".evalJSON()). The dashboard
		// evaluates this JSON string before calling updateMessage.
		String result = String.format("roomController.updateMessage(\"{\\\"message\\\":\\\"%s\\\"}\".evalJSON())", message);

		request.performCallbackWithJSString(result);
	}
	
}
