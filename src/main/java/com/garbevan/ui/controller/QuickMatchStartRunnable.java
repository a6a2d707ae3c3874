/*
 * When run, starts the match for one quick-match room, but only under certain conditions. The room
 * controller must still be trying to quick match. The current room must have the same id, be owned
 * by this player and not be locked. Otherwise nothing happens.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.Room;
import com.garbevan.api.manager.NullMatchManagerListener;

final class QuickMatchStartRunnable implements Runnable {
    final RoomControllerImpl controller;
    private final String roomId;
    
    QuickMatchStartRunnable(RoomControllerImpl controller, String roomId) {
        this.controller = controller;
        this.roomId = roomId;
    }
    
    @Override
    public final void run() {
        if (this.controller.mNowTryingToQuickMatch) {
            Room room = GarbevanController.getInstance().getCurrentRoom();
            
            // Room state is read when run executes, not when the runnable is built. A room that
            // changed in between is therefore not started.
            if ((room.getRoomId().equals(this.roomId)) && (room.isOwner()) && (!room.isLocked())) {
                GarbevanController.getInstance().getMatchManager().start(this.roomId, new NullMatchManagerListener(true));
            }
        }
    }
}
