package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.ui.NativeRequest;

/**
 * The controller that "/room/..." requests reach (NativeController.nameFromControllerPath("room")).
 * Each request goes to a fresh controller from the factory: RoomControllerWithNearbyImpl when
 * nearby match is enabled, else RoomControllerImpl.
 */
public class RoomController extends NativeController {

	public interface RoomControllerFactory {
		NativeController create();
	}

	@Override
	public void performRequest(NativeRequest r) {
		GarbevanController garbevan = GarbevanController.getInstance();
		RoomControllerFactory factory = (garbevan != null && garbevan.getConfig().isNearbyMatchEnabled())
				? RoomControllerWithNearbyImpl.getFactory() : RoomControllerImpl.getFactory();
		factory.create().performRequest(r);
	}
}
