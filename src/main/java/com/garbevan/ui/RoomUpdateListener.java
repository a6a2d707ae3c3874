package com.garbevan.ui;

/**
 * Hears room and match events of the current room.
 */
public interface RoomUpdateListener {
	void onUpdateRoomMembers();

	void onSynchronousProcessingTimeout();

	void onGameStart();

	void onShowRematchDialog();

	void onRematchOk();

	void onRematchCancel();

	void onMatchStartTimeout();

	void onMatchStarted();

	void onTimeout();
}
