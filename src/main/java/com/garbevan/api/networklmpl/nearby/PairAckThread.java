/*
 * Answers a PAIR packet off the handler's looper: it lowers the room's join count by one, waits
 * until the manager's member socket map holds exactly that many sockets, then sends a PAIR_ACK
 * carrying this device's address to the socket stored under the host address.
 */
package com.garbevan.api.networklmpl.nearby;

import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;
import static com.garbevan.devel.LogFilter.LOCAL_MATCH;
import com.garbevan.devel.PNLog;

final class PairAckThread extends Thread {
    final PacketMessageHandler packetHandler;

    PairAckThread(PacketMessageHandler handler) {
        packetHandler = handler;
    }

    @Override
    public final void run() {
        // wait until every socket in memberSocks is connected
        packetHandler.handler.getRoom().setJoinCount(packetHandler.handler.getRoom().getJoinCount() - 1);
        // After the decrement above, a join count of 4 becomes 3 and the thread waits for 3 member
        // sockets.
        int nowJoinCount = packetHandler.handler.getRoom().getJoinCount();

        PNLog.d(LOCAL_MATCH, "now Join Count " + packetHandler.handler.getRoom().getJoinCount() + " != " + packetHandler.handler.mManager.getMemberSocks().size());
        // Thread.yield only hints the scheduler; the loop keeps polling with no time limit and
        // ends only when the sizes match exactly.
        while (packetHandler.handler.mManager.getMemberSocks().size() != nowJoinCount) {
            Thread.yield();
        }
        // send Pair Ack back
        BluetoothPacket p = new BluetoothPacket();
        p.setAddress(BluetoothController.getDeviceAddress());
        p.setPacketType(PacketType.TYPE_PAIR_ACK);
        AsyncBluetoothSocket pairSocket = packetHandler.handler.mManager.getMemberSocks().get(packetHandler.handler.mManager.hostAddress);
        PNLog.d(LOCAL_MATCH, "send Pair Ack to " + packetHandler.handler.mManager.hostAddress);
        // When no socket is stored under the host address, the ack is only logged as missing and
        // never sent.
        if (pairSocket != null) {
            pairSocket.send(p);
        } else {
            PNLog.e(LOCAL_MATCH, "host's AsyncBluetoothSocket not found");
        }

        PNLog.d(LOCAL_MATCH, "Finish");
    }
}
