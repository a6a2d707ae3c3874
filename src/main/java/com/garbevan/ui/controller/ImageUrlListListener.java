/*
 * Adapts the user manager's image URL lookup to a ResultCallback: when the URL list arrives, the
 * list itself is ignored and the stored callback runs.
 */
package com.garbevan.ui.controller;

import com.garbevan.api.manager.UserManager;

import java.util.List;

final class ImageUrlListListener implements UserManager.getImageURLListUserListener {
	final RoomControllerImpl roomController;

	private final ResultCallback callback;

	ImageUrlListListener(final RoomControllerImpl roomController, ResultCallback callback) {
		this.roomController = roomController;
		this.callback = callback;
	}

	@Override
	public final void onComplete(List list) {
		callback.execute();
	}

}
