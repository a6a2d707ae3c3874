/*
 * Ends the sync step: it stops accepting connections, then starts the game when the manager's
 * pending sync list is null or empty, meaning every member acknowledged. Otherwise each
 * still-pending member is removed from the socket map and the room, the join count drops once per
 * removed member, and the room update listener is told the sync timed out.
 */
package com.garbevan.api.networklmpl.nearby;

import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import static com.garbevan.devel.LogFilter.LOCAL_MATCH;
import com.garbevan.devel.PNLog;

final class SyncCompleteRunnable implements Runnable {
    final NearbyManager manager;

    SyncCompleteRunnable(NearbyManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Accepting stops in both outcomes, before the pending list is checked.
        manager.stopAcception();

        if (manager.syncAddressCounter == null || manager.syncAddressCounter.size() == 0) {
            // join all member channels, and start game
            String socketOut = "About to start game with " + manager.getMemberSocks().size() + " members: \n";
            for (String address : manager.getMemberSocks().keySet()) {
                socketOut += "\n" + address;
            }
            PNLog.d(LOCAL_MATCH, socketOut);
            manager.gameStart();
        } else {
            // drop the members that did not sync and report the timeout
            for (int i = 0; i < manager.syncAddressCounter.size(); i++) {
                // The peer and socket are looked up by the pending address string, which is also
                // the key both maps use.
                PNLog.d(LOCAL_MATCH, "Member lost: " + manager.nearbyRoom
                        .getPeers().get(manager.syncAddressCounter.get(i)).getAddress());
                manager.getMemberSocks().remove(manager.syncAddressCounter.get(i));
                manager.nearbyRoom.removePeers((String) manager.syncAddressCounter.get(i));
                manager.nearbyRoom.setJoinCount(manager.nearbyRoom.getJoinCount() - 1);
            }
            // recoverBluetoothName runs only on the room owner's device, and only on the timeout
            // path.
            if (manager.nearbyRoom.isOwner()) {
                BluetoothController.recoverBluetoothName();
            }
            if(null != manager.mRoomUpdateListener)
                manager.mRoomUpdateListener.onSynchronousProcessingTimeout();
        }

    }
}
