/*
 * Wraps one send of a fixed packet on a fixed socket as a Runnable, so the caller can run the send
 * on a thread of its choosing, such as through a Handler.
 */
package com.garbevan.api.networklmpl.nearby;

import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;

final class SendPacketRunnable implements Runnable {
    final NearbyManager manager;
    private final AsyncBluetoothSocket socket;
    private final BluetoothPacket packet;

    SendPacketRunnable(NearbyManager manager, AsyncBluetoothSocket socket, BluetoothPacket packet) {
        this.manager = manager;
        this.socket = socket;
        this.packet = packet;
    }

    @Override
    public final void run() {
        socket.send(packet);
    }
}
