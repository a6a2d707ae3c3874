package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.RoomCreateTask;
import com.garbevan.api.tasks.RoomDeleteTask;
import com.garbevan.api.tasks.RoomFindTask;
import com.garbevan.api.tasks.RoomJoinTask;
import com.garbevan.api.tasks.RoomLeaveTask;
import com.garbevan.api.tasks.RoomLockTask;
import com.garbevan.api.tasks.RoomMembershipsTask;
import com.garbevan.api.tasks.RoomRemoveTask;
import com.garbevan.api.tasks.RoomShowTask;
import com.garbevan.api.tasks.RoomUnlockTask;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Builds room API requests. Each call starts an asynchronous task with the current session ID and
 * returns it; results reach the listener.
 */
public class RoomManager {
	
	/**
	 * Creates a new room.
	 * 
	 * @param is_public
	 * @param max_members
	 * @param name the name of the new room.
	 * @param grade_range grade range; "all" sends no grade range
	 * @param lobby_id A destination lobby's ID, sent only if positive
	 * @param listener
	 * 
	 * @return A result of createRoom api.
	 */
	public final RoomCreateTask create(
			boolean is_public,
			int max_members,
			String name,
			String grade_range, 
			int lobby_id,
			RoomManagerListener listener) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomCreateTask task = new RoomCreateTask(service, listener);

		List params = new ArrayList();
		String sessionID = GarbevanController.getSessionID();
		params.add(new BasicNameValuePair("session", sessionID));
		// The boolean is sent as the string "true" or "false".
		params.add(new BasicNameValuePair("is_public", is_public ? "true" : "false"));
		params.add(new BasicNameValuePair("max_members", String.valueOf(max_members)));
		params.add(new BasicNameValuePair("name", name));

		// A lobby_id of 0 or less is omitted.
		if (lobby_id > 0) {
			params.add(new BasicNameValuePair("lobby_id", String.valueOf(lobby_id)));
		}

		// grade_range must not be null, because equals is called on it; "all" is omitted.
		if (!grade_range.equals("all")) {
			params.add(new BasicNameValuePair("grade_range", grade_range));
		}

		task = (RoomCreateTask)task.execute(params);
		return task;
	}

	/**
	 * Deletes a room.
	 * 
	 * @param roomID
	 * @param listener
	 * @return the result of the delete request.
	 */
	public final RoomDeleteTask delete(
		String roomID, 
		RoomManagerListener listener
	) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomDeleteTask task = new RoomDeleteTask(service, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(
			new BasicNameValuePair(
				"session", 
				session
			)
		);
		params.add(
			new BasicNameValuePair(
				"room", 
				roomID
			)
		);

		task = (RoomDeleteTask) task.execute(params);
		return task;
	}
	

	/**
	 * Finds rooms. Numeric filters are sent only if positive.
	 * 
	 * @param except A User's Identifier whose rooms should not be returned.
	 * @param offset Integer
	 * @param limit Integer
	 * @param grade_id Integer
	 * @param lobby_id Integer
	 * @param listener callback
	 * @return The result of the find request.
	 */
	public final RoomFindTask find(
			String except, 
			int offset, 
			int limit, 
			int grade_id,
			int lobby_id,
			RoomManagerListener listener) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomFindTask task = new RoomFindTask(service, listener);

		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));

		// Filters of 0 or less are omitted, so offset 0 is the same as no offset. For example,
		// offset 0, limit 20 and grade_id 3 send grade_id=3 and limit=20.
		if (grade_id > 0) {
			params.add(new BasicNameValuePair("grade_id", String.valueOf(grade_id)));
		}
		if (offset > 0) {
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		}
		if (limit > 0) {
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		}
		if (lobby_id > 0) {
			params.add(new BasicNameValuePair("lobby_id", String.valueOf(lobby_id)));
		}
		// A null except is omitted.
		if (except != null) {
			params.add(new BasicNameValuePair("except", except));
		}

		task = (RoomFindTask)task.execute(params);
		return task;

	}

	/**
	 * Joins a room.
	 * 
	 * @param room
	 * @param listener
	 * @return The result of the join request.
	 */
	public final RoomJoinTask join(
		String room, 
		RoomManagerListener listener
	) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomJoinTask task = new RoomJoinTask(service, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(
			new BasicNameValuePair("session", session)
		);
		params.add(
			new BasicNameValuePair("room", room)
		);

		task = (RoomJoinTask) task.execute(params);
		return task;
	}

	/**
	 * Leaves a room.
	 *
	 * @param room The Room's Identifier
	 * @param listener
	 * @return The result of leave api.
	 */
	public final RoomLeaveTask leave(
		String room, 
		RoomManagerListener listener
	) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomLeaveTask task = new RoomLeaveTask(service, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(
			new BasicNameValuePair("session", session)
		);
		params.add(
			new BasicNameValuePair("room", room)
		);

		task = (RoomLeaveTask)task.execute(params);
		return task;
	}

	/**
	 * Locks a room.
	 *
	 * @param room
	 * @param listener
	 *
	 * @return The result of Lock api.
	 */
	public final RoomLockTask lock(
		String room, 
		RoomManagerListener listener
	) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomLockTask task = new RoomLockTask(service, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(
			new BasicNameValuePair("session", session)
		);
		params.add(
			new BasicNameValuePair("room", room)
		);

		task = (RoomLockTask) task.execute(params);
		return task;
	}

	/**
	 * Gets the members of a room.
	 *
	 * @param room The Room's Identifier
	 * @param listener
	 * @return A result of getMemberships api.
	 */
	public final RoomMembershipsTask memberships(
		String room, 
		RoomManagerListener listener
	) {
		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomMembershipsTask task = new RoomMembershipsTask(service, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(
			new BasicNameValuePair("session", session)
		);
		params.add(
			new BasicNameValuePair("room", room)
		);

		task = (RoomMembershipsTask)task.execute(params);
		return task;
	}

	/**
	 * Removes peers of the current room whose users are not in the given list,
	 * if the counts differ.
	 */
	public void peerVerifier(List users) {
		PNLog.i(LogFilter.ROOM, "Start");
		Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
		int x = currentRoom.getPeers().size();
		if (x != users.size()) {
			PNLog.w(
				LogFilter.ROOM, 
				"Size is not same. " +
				"Room.peers:" + x + ". " +
				"users:" + users.size()
			);
			Set keys = currentRoom.getPeers().keySet();
			// Keys are collected first and removed afterwards, so the key set is not changed while
			// it is being iterated.
			List invalidValues = new ArrayList(x);
			for (Iterator it = keys.iterator(); it.hasNext();) {
				String key = (String) it.next();
				Peer p = currentRoom.getPeers().get(key);
				boolean isValid = false;
				// Matches by getUserId() compared with ==, which takes peers times users checks.
				for (int i = 0; i < users.size(); i++) {
					User u = (User) users.get(i);
					if (u.getUserId() == p.getUser().getUserId()) {
						isValid = true;
						break;
					}
				}
				if (!isValid) {
					PNLog.w(
						LogFilter.ROOM, 
						"Key:" + key + ". " +
						"UserId:" + p.getUser().getUserId() + " not exist.");
					invalidValues.add(key);
				}
			}

			for (Iterator it = invalidValues.iterator(); it.hasNext();) {
				String key = (String) it.next();
				currentRoom.removePeers(key);
			}
		}
	}

	/**
	 * Removes a user from a room.
	 * 
	 * @param roomId id of the room that you want to kick a player out of.
	 * @param userId id of the user you want to kick.
	 * @param listener callback
	 * @return the result of remove api.
	 */
	public final RoomRemoveTask remove(
			String roomId, 
			String userId, 
			RoomManagerListener listener) {

		HTTPService service 	 = GarbevanController.getInstance().getHttpService();
		RoomRemoveTask task 	 = new RoomRemoveTask(service, listener);

		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		params.add(new BasicNameValuePair("room", roomId));
		// The user is the ID of the member to remove, sent alongside the room.
		params.add(new BasicNameValuePair("user", userId));

		task = (RoomRemoveTask)task.execute(params);
		return task;
	}

	/**
	 * Shows a room.
	 * 
	 * @param room The Room's Identifier
	 * @param listener callback
	 * @return The result of the show request.
	 */
	public final RoomShowTask show(
		String room, 
		RoomManagerListener listener
	) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomShowTask task = new RoomShowTask(service, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(
			new BasicNameValuePair("session", session)
		);
		params.add(
			new BasicNameValuePair("room", room)
		);

		task = (RoomShowTask) task.execute(params);
		return task;
	}

	/**
	 * Unlocks a room.
	 * 
	 * @param room the room you want to unlock
	 * @param listener callback
	 * @return The result of unlock api.
	 */
	public final RoomUnlockTask unlock(
		String room, 
		RoomManagerListener listener
	) {

		HTTPService service = GarbevanController.getInstance().getHttpService();
		RoomUnlockTask task = new RoomUnlockTask(service, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", room));

		task = (RoomUnlockTask) task.execute(params);
		return task;
	}
}
