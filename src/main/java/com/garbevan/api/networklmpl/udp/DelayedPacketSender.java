/*
 * Runnable that MatchSyncHandler.startSync posts with a delay; when it runs, it hands the prepared
 * sync packet to the host peer's reliable connector.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

final class DelayedPacketSender implements Runnable {
    final MatchSyncHandler handler;
    private final Peer peer;
    private final ReliablePacket syncPacket;

    DelayedPacketSender(MatchSyncHandler matchSyncHandler, Peer peer, ReliablePacket reliablePacket) {
        this.handler = matchSyncHandler;
        this.peer = peer;
        this.syncPacket = reliablePacket;
    }

    @Override
    public final void run() {
        // The connector is looked up when the task runs, not when it is built.
        this.peer.getReliableConnector().send(this.syncPacket);
    }
}
