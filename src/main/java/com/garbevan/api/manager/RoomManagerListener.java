package com.garbevan.api.manager;

import com.garbevan.Room;

import java.util.List;

/**
 * Callbacks for RoomManager requests, one success method per task. Errors arrive through
 * ManagerListener.
 */
public interface RoomManagerListener extends ManagerListener {

	/**
	 * Called when a room show request succeeded.
	 * See also {@link RoomManager#show(String, RoomManagerListener)}
	 * 
	 * @param room The result of RoomShowTask.
	 */
	public abstract void onRoomShowSuccess(Room room);

	/**
	 * Called when a room create request succeeded.
	 * See also {@link RoomManager#create(boolean, int, String, String, int, RoomManagerListener)}
	 */
	public abstract void onRoomCreateSuccess(Room room);

	/**
	 * Called when a room find request succeeded.
	 */
	public abstract void onRoomFindSuccess(List rooms);

	/**
	 * Called when a room join request succeeded.
	 */
	public abstract void onRoomJoinSuccess(List members);

	/**
	 * Called when a room leave request succeeded.
	 */
	public abstract void onRoomLeaveSuccess(List members);

	/**
	 * Called when a room delete request succeeded.
	 */
	public abstract void onRoomDeleteSuccess();

	/**
	 * Called when a room memberships request succeeded.
	 */
	public abstract void onRoomGetMembersSuccess(List members);

	/**
	 * Called when a room lock request succeeded. See also RoomManager#lock.
	 */
	public abstract void onRoomLockSuccess();

	/**
	 * Called when a room unlock request succeeded. See also RoomManager#unlock.
	 */
	public abstract void onRoomUnlockSuccess();

	/**
	 * Called when removing a user from a room succeeded. See also RoomManager#remove.
	 */
	public void onRoomRemoveSuccess();

}
