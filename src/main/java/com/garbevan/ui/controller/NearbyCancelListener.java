/*
 * When a native request is cancelled, stops the nearby room search if both the shared
 * GarbevanController and its nearby manager exist; otherwise cancelling does nothing.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManager;
import com.garbevan.ui.NativeRequestListener;

final class NearbyCancelListener implements NativeRequestListener {
	final RoomControllerWithNearbyImpl controller;

	NearbyCancelListener(RoomControllerWithNearbyImpl controller) {
		this.controller = controller;
	}

	@Override
	public final void onCancel() {
		if (GarbevanController.getInstance() != null) {
			NearbyMatchFindRoomManager m = GarbevanController.getInstance()
					.getNearbyMatchFindRoomManager();
			if (m != null) {
				m.stopFindRoom();
			}
		}
	}
}
