/*
 * Factory for the room controller; each create call returns a new RoomControllerImpl.
 */
package com.garbevan.ui.controller;

final class RoomControllerFactoryImpl implements RoomController.RoomControllerFactory {
    @Override
    public final NativeController create() {
        return new RoomControllerImpl();
    }
}
