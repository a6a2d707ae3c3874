/*
 * Hands out a new nearby-capable room controller on each create call.
 */
package com.garbevan.ui.controller;

final class NearbyRoomControllerFactory implements
		RoomController.RoomControllerFactory {

	public final NativeController create() {
		return new RoomControllerWithNearbyImpl();
	}

}
