/*
 * Room listener that discards every room result: each success callback only forwards onComplete to
 * the delegate when one was given. Failures and exceptions follow the routing inherited from
 * NullManagerListener.
 */
package com.garbevan.api.manager;

import com.garbevan.Room;

import java.util.List;

public class NullRoomManagerListener extends NullManagerListener implements RoomManagerListener {

	/**
	 * By default, errors are logged locally and not sent to the Garbevan listener.
	 */
	public NullRoomManagerListener() { super(false); }
	/**
	 * True sends errors to the global Garbevan listener instead of logging them.
	 */
	public NullRoomManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	/**
	 * Each success then ends the delegate's event chain without passing it any room data.
	 */
	public NullRoomManagerListener(ManagerListener delegate) { super(delegate); }
	
	@Override
	public void onRoomCreateSuccess(Room room) {
		delegateOnComplete();
	}

	@Override
	public void onRoomShowSuccess(Room room) {
		delegateOnComplete();
	}

	@Override
	public void onRoomFindSuccess(List rooms) {
		delegateOnComplete();
	}

	@Override
	public void onRoomJoinSuccess(List users) {
		delegateOnComplete();
	}

	@Override
	public void onRoomLeaveSuccess(List users) {
		delegateOnComplete();
	}

	@Override
	public void onRoomDeleteSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onRoomGetMembersSuccess(List users) {
		delegateOnComplete();
	}

	@Override
	public void onRoomLockSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onRoomUnlockSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onRoomRemoveSuccess() {
		delegateOnComplete();
	}

}
