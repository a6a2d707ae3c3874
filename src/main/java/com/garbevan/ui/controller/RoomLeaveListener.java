/*
 * Runs after leaving a room succeeds. It stops UDP heartbeats, marks the room controller's pending
 * request as OK and fires its callback, then signals completion to the delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.networklmpl.udp.UDPController;

import java.util.List;

final class RoomLeaveListener extends NullRoomManagerListener {
    final RoomControllerImpl controller;
    
    RoomLeaveListener(RoomControllerImpl controller, ManagerListener delegate) {
        super(delegate);
        
        this.controller = controller;
    }
    
    @Override
    public final void onRoomLeaveSuccess(List rooms) {
        // This happens before the callback, so code run by the callback already sees heartbeats
        // forbidden.
        UDPController.forbidHeartBeat();
        
        this.controller.request.setAsOk();
        this.controller.request.performCallback();
        
        super.delegateOnComplete();
    }
}
