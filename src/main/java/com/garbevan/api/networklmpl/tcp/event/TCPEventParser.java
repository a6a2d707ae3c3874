/*
 * Turns JSON messages from the TCP back channel into room and session events. onReceive splits
 * each event topic into controller, value and action, then hands it to a handler that updates the
 * current Room and its peers through GarbevanController and notifies the TCPEventListener. A join
 * that fills the room schedules two tasks on an Android Handler: a delayed success report when
 * this client owns the room, and a timeout that every client starts. A later match_start packet
 * clears mIsMatchStartTimeout so the timeout task stays silent. A match_finish packet updates the
 * current user's grade and coin count before it notifies the listener.
 */
package com.garbevan.api.networklmpl.tcp.event;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.garbevan.InternalSettings;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.EventModel;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.networklmpl.tcp.TCPBackChannelListener;
import com.garbevan.api.networklmpl.tcp.TCPConnection;
import com.garbevan.api.networklmpl.udp.Pairing;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPEventParser implements TCPBackChannelListener {

	private static final String TOPIC_ROOM = "room";
	private static final String TOPIC_SESSION = "session";
	private static final String TOPIC_ROOM_SAY = "say";
	private static final String TOPIC_ROOM_JOIN = "join";
	private static final String TOPIC_ROOM_LEAVE = "leave";
	private static final String TOPIC_ROOM_REMOVE = "remove";
	private static final String TOPIC_ROOM_MATCH_START = "match_start";
	private static final String TOPIC_ROOM_MATCH_FINISH = "match_finish";
	private static final String TOPIC_SESSION_DELETE = "delete";
	
	/**
	 * Milliseconds the room owner waits after the room fills before it reports match-start
	 * success.
	 */
	private static final int MATCH_START_DELAY = 1000;
	/**
	 * Milliseconds, here 15 seconds, that a filled room waits for a match_start packet before the
	 * timeout task reports failure.
	 */
	private static final int MATCH_START_TIMEOUT = 15 * 1000;
	/**
	 * A topic must split into more parts than this. A leading slash produces an empty first
	 * element, so "/room/42/join" gives four parts.
	 */
	private static final int SEPARATED_EVENTS_MIN_LENGTH = 3;
	
	/**
	 * Package-private so the Handler tasks can reach the listener. Most paths here check it for
	 * null, but onDisconnect and onError call it directly.
	 */
	TCPEventListener mTCPEventListener;
	
	/**
	 * Shared with MatchStartTimeoutTask. It is set true when a countdown starts and false when
	 * match_start arrives.
	 */
	boolean mIsMatchStartTimeout = true;
	
	public TCPEventParser(TCPEventListener listener){
		mTCPEventListener = listener;
	}

	@Override
	public void onConnect(TCPConnection connection) {
	}

	@Override
	public void onDisconnect(String reason) {
		mTCPEventListener.onDisconnect(reason);
	}

	@Override
	public void onError(String message) {
		mTCPEventListener.onError(message);
	}

	@Override
	public void onReceive(String message, TCPConnection connection) {
		PNLog.i(LogFilter.TCP, "Receive TCP message = " + message);

		try {
			JSONObject json = new JSONObject(message);
			// Messages whose status is not OK are dropped without notifying anyone.
			if (!JSONUtil.isStatusOK(json)) {
				return;
			}
			
			if (!json.isNull("events")) {
				if (!json.has("events")) {
					return;
				}
				
				JSONArray events = json.getJSONArray("events");
				for (int i=0; i < events.length(); i++) {
					// Topic format "/<controller>/<value>/<action>"
					JSONObject eventJSON = events.getJSONObject(i);
					
					EventModel event = new EventModel(eventJSON);
					// For example, "/session/abc/delete" splits into "", "session", "abc" and
					// "delete", so indices 1 to 3 hold controller, value and action.
					String[] pars = event.topic.split("/");
					
					if (pars.length <= SEPARATED_EVENTS_MIN_LENGTH) {
						PNLog.e(LogFilter.TCP, "Invalid topic. " + message);
						continue;
					}
					
					String controller = pars[1];
					String value = pars[2];
					String action = pars[3];
					
					PNLog.i(LogFilter.TCP, "Parser : controller:" + controller + ". value:" + value + ". action:" + action);
					
					if (controller.equals(TOPIC_ROOM)) {
						if (action.equals(TOPIC_ROOM_JOIN)) {
							onReceivedRoomJoinPacket(message, json, event, value);
						} else if (action.equals(TOPIC_ROOM_LEAVE)) {
							onReceivedRoomLeavePacket(event);
						} else if (action.equals(TOPIC_ROOM_MATCH_START)) {
							onReceivedMatchStartPacket(message, json, event);
						} else if (action.equals(TOPIC_ROOM_MATCH_FINISH)) {
							// The single event is wrapped in an array because
							// onReceivedMatchFinish reads element 0.
							onReceivedMatchFinish(new JSONArray().put(eventJSON));
						} else if (action.equals(TOPIC_ROOM_REMOVE)) {
							// remove room event is ignored.
						} else if (action.equals(TOPIC_ROOM_SAY)) {
							// say event is ignored.
						}
					} else if (controller.equals(TOPIC_SESSION)) {
						if (action.equals(TOPIC_SESSION_DELETE)) {
							if (mTCPEventListener != null) {
								// For a session topic, the value segment is passed as the deleted
								// session's identifier.
								mTCPEventListener.onSessionDelete(value);	
							}
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks through data.match.users for the entry whose username matches the current user. Only
	 * that entry updates state and calls the listener, so no match means no callback.
	 */
	private void onReceivedMatchFinish(JSONArray events) {
		// find the current user's match result
		User me = GarbevanController.getInstance().getCurrentUser();
		
		
		try {
			JSONArray users = events.getJSONObject(0).optJSONObject("data").optJSONObject("match").getJSONArray("users");
			
			for (int i=0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				String username = user.optString("username", "");
				if (username.equals(me.getUsername())) {
					
					JSONObject enrollment = user.optJSONObject("enrollment");
					
					if (me.isGradeEnabled()){
						
						JSONObject grade_status = enrollment.optJSONObject("grade_status");
						int oldGradePoint = me.getGradeTotal();
						int newGradePoint = grade_status.optInt("grade_point", 0);
						// For example, a stored total of 120 and a new grade_point of 135 give a
						// delta of 15. A missing grade_point counts as 0.
						int delta = newGradePoint - oldGradePoint;

						me.setmGradeTotal(newGradePoint);
						
						// Decrease coin
						me.setCoins(me.getCoins() - 1);
						
						JSONObject grade = grade_status.optJSONObject("grade");
						int gradeId = grade.optInt("id");
						String gradeName = grade.optString("name");
						
						me.setmGradeId(gradeId);
						me.setmGradeName(gradeName);
						
						PNLog.i(LogFilter.TCP, "mTCPEventListener = " + mTCPEventListener);
						if (mTCPEventListener != null) {
							mTCPEventListener.onMatchFinish(true, delta, newGradePoint);
						} else {
							PNLog.w(LogFilter.TCP, "TCPEventListener is NULL.");
						}
					}
					else {
						if (mTCPEventListener != null) {
							// When grading is off, the listener gets false with zero delta and
							// total, and the user's totals and coins stay unchanged.
							mTCPEventListener.onMatchFinish(false, 0, 0);
						} else {
							PNLog.w(LogFilter.TCP, "TCPEventListener is NULL.");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void onReceivedRoomLeavePacket(EventModel event) 
	{
		Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
		
		// The peer is found through the pairing table by the membership id. An unpaired leaver is
		// ignored before any state changes.
		Pairing pairing = currentRoom.getFromPairingTable(event.data.membership.id);
		Peer user = pairing == null ? null : pairing.peer;
		
		if (user == null) {
			PNLog.i(LogFilter.TCP, "Notice:Peer is null.");
			return;
		}
		
		if (event.data.membership.id != null) {
			currentRoom.removeFromPairingTable(event.data.membership.id);
			GarbevanController.getInstance().stopInternetMatchPing(user);				
		}
		
		currentRoom.deleteMembership(user);
		
		if (mTCPEventListener != null) {
			mTCPEventListener.onLeaveUser(user);
			mTCPEventListener.onUpdateJoinedUsers();
		} else {
			PNLog.w(LogFilter.TCP, "TCPEventListener is NULL.");
		}

		if (InternalSettings.IS_DEBUG_MODE) {
			showMessageByToast("Has been received Leave packet. \nUser is " + user.getUser().getUsername());
		}
	}
	
	/**
	 * Finds the Peer for the joining membership in one of three places: the pairing table, this
	 * client's own UDP peer when the user ids match, or a new Peer that holds only user info so
	 * listeners still get a name. It then registers the peer in the room and arms the match-start
	 * timers when the room is full.
	 */
	private void onReceivedRoomJoinPacket(String message,
			JSONObject json, EventModel event, String value) {
		Peer user = null;
		
		Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
		
		String joinedUserSessionId = event.data.membership.id;
		
		PNLog.i(LogFilter.PAIRING, "joined user session id = " + joinedUserSessionId);
		PNLog.i(LogFilter.PAIRING, "currentRoom.pairingTable = " + currentRoom.valuesPairingTable());
		
		// Get Peer from the paring table.
		if (currentRoom.containsKeyInPairingTable(joinedUserSessionId)) {
			// get general peer info data.
			user = currentRoom.getFromPairingTable(joinedUserSessionId).peer;
		} else {
			Peer self = UDPController.getSelfPeer();
			int joinedUserId = event.data.membership.user.id;
			
			PNLog.d(LogFilter.PAIRING, "SelfPeer:" + self + ". Joined UserID:" + joinedUserId);
			
			if (self == null || self.getUser().getUserId() != joinedUserId) {
				// TCP delivered a join event for a user that has not been paired before.
				PNLog.e(LogFilter.TCP, "Not Paired with " + event.data.membership.user.username);
				user = new Peer();
				// User's basic information are necessary for listener call. e.g) onJoin.
				user.setUser(new User(event.data.membership.user));
				
			} else {
				user = UDPController.getSelfPeer();
			}
		}
		
		// Update peer's info which its membership id mean a id of game session.
		String address = user.getAddress();
		// The address is captured before setMembershipModel and written back afterwards, so the
		// peer keeps the address it had before the update.
		user.setMembershipModel(event.data.membership);
		user.setAddress(address);
		// Before maxed out and match starting, all peers not yet be a HOST. 
		user.setIsOwer(false);
		
		// The key joins the address and port as text. For example, "A" and 5000 give "A5000", so
		// two peers with the same address and port share one entry.
		String key = user.getAddress() + user.getUdpPort();
		currentRoom.addPeers(key, user);
		
		// Set connecting flag to all peers in the room
		for (Peer peer : currentRoom.getPeers().values())
		{
			// Every peer in the room is marked as connecting, not just the one that joined.
			peer.setIsConnecting(true);
		}
		
		if (event.data.maxed_out) {
			// Only the owner schedules the success report, but every client starts the timeout
			// countdown.
			if (currentRoom.isOwner()) {
				matchStartRequestDelayed(value, MATCH_START_DELAY);
			}
			
			startMatchStartTimeOutCounter(MATCH_START_TIMEOUT);
		}
		
		if (mTCPEventListener != null) {
			mTCPEventListener.onJoinedUser(user);			
			mTCPEventListener.onUpdateJoinedUsers();
		} else {
			PNLog.w(LogFilter.TCP, "Listener is NULL. So not calls onJoinedUser and onUpdateJoinedUser.");
		}
		
		if (InternalSettings.IS_DEBUG_MODE) {
			showMessageByToast("Has been received Join packet. \nUser is " + user.getUser().getUsername());
		
			StringBuffer buffer = new StringBuffer();
			buffer.append("< Peers >\n");
			for (Peer peer : currentRoom.getPeers().values()) {
				
				buffer.append(String.format(
						"%s %s\n %s %s\n\n", 
						peer.getUser().getUsername(),
						peer.getUser().publicSessionId,
						peer.getAddress() + peer.getUdpPort(),
						peer.isOwner() ? "Owner" : "Common"
						).toString());
			}
			showMessageByToast(buffer.toString());
		}
	}

	/**
	 * Clears the timeout flag first, so a pending MatchStartTimeoutTask that fires later reports
	 * nothing. It then rebuilds the match's users and passes them to peerVerifier while holding
	 * the room's lock.
	 */
	private void onReceivedMatchStartPacket(String message, JSONObject json, EventModel event) {
		
		mIsMatchStartTimeout = false;
		
		Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
		
		synchronized (currentRoom) {
			currentRoom.getPeers();
			
			ArrayList<UserModel> users = event.data.match.users;
			
			List<User> matchUsers = new ArrayList<User>();
			
			for (UserModel userModel : users) {
				/*
				 * Peers of the room do not yet carry the match game session id,
				 * so peerVerifier updates them with a list made from the UserModels.
				 */
				User matchUser = new User(userModel);
				matchUsers.add(matchUser);
			}
			GarbevanController.getInstance().getRoomManager().peerVerifier(matchUsers);
		}
		
		PNLog.i(LogFilter.TCP, "\"Peers\":{" + currentRoom.getPeers() + "}");
		
		// Set joinedNumber 
		int i=0;
		// Members are numbered 0, 1, 2 and so on, in the order getRoomMembers returns them.
		for (Peer peer : currentRoom.getRoomMembers())
		{
			peer.setJoinedNumber(i++);
		}

		if (mTCPEventListener != null) {
			mTCPEventListener.onGameSessionStart();
		} else {
			PNLog.w(LogFilter.TCP, "TCPEventListener is NULL.");
		}
		
		if (InternalSettings.IS_DEBUG_MODE) {
			showMessageByToast("Has been received Match_Start packet. " + "\n");
		}
	}
	
	
	private void matchStartRequestDelayed(final String value, long delay) {		
		// new Handler() binds to the Looper of the calling thread, so the task runs on that thread
		// and the thread must have a Looper.
		Handler handler = new Handler();
		Runnable runnable = 
			new MatchStartSuccessTask(this, value);
		handler.postDelayed(runnable, delay);
	}
	
	private void startMatchStartTimeOutCounter(long delay) {
		// The flag is armed before posting, so the task reports failure unless match_start clears
		// it within the delay.
		mIsMatchStartTimeout = true;
		
		Handler handler = new Handler();
		Runnable r = new MatchStartTimeoutTask(this);
		handler.postDelayed(r, delay);
	}

	private void showMessageByToast(String string) {
		// In debug mode the text is shown as a long toast at the bottom left and is also written
		// to logcat.
		Context context = GarbevanController.getMainActivity();
			
		Toast toast = Toast.makeText(context, string, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM| Gravity.LEFT, 0, 0);
		toast.show();
		
        Log.d("showMessageByToast", string);
	}
}
