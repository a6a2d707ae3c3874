/*
 * Continues a quick match once a room search returns. If no room is found, it asks the room
 * controller to create a quick-match room. Otherwise it shows a waiting message, sets up listeners
 * for the first room and joins that room over the network. Exceptions and failures are logged,
 * turned into an error on the controller's pending request, and the request callback fires before
 * the delegate is told of completion. The success path signals no completion here.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanError;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

final class QuickMatchRoomFindListener extends NullRoomManagerListener {
    final RoomControllerImpl controller;
    
    QuickMatchRoomFindListener(RoomControllerImpl controller, ManagerListener delegate) {
        super(delegate);
        this.controller = controller;
    }
    
    @Override
    public final void onException(Exception error) {
        PNLog.w(LogFilter.ROOM, "onException. " + ((error == null) ? "Exception is null." : error.getMessage()));
        
        this.controller.request.setAsError(error.toString());
        this.controller.request.performCallback();
        
        super.delegateOnComplete();
    }
    
    @Override
    public final void onFailure(GarbevanError error) {
        PNLog.w(LogFilter.ROOM, "onFailure. " + ((error == null) ? "" : error.message));
        
        this.controller.request.setAsError(error.message);
        this.controller.request.performCallback();
        
        super.delegateOnComplete();
    }
    
    @Override
    public final void onRoomFindSuccess(List rooms) {
        // A null list and an empty list are handled the same way: both lead straight to
        // createQuickMatchRoom.
        if ((rooms == null) || (rooms.size() == 0)) {
            this.controller.createQuickMatchRoom();
            return;
        }
        
        this.controller.updateMessage(R.string.PN_MATCH_WAITING_FOR_OTHER_PLAYERS);
        
        // Only the first room in the list is joined; any other rooms are ignored.
        Room room = (Room) rooms.get(0);
        this.controller.setupSomeListeners(room);
        this.controller.joinForNetwork(room.getRoomId());
    }
}
