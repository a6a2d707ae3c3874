/*
 * Heartbeat for one paired peer. Each run sends a "p2p.punch.ping" pairing message and reposts
 * itself after INTERVAL_HEARTBEAT until the peer's last pong is older than TIMEOUT_HEARTBEAT, at
 * which point the peer is removed.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

final class PunchPingTask implements Runnable {
    private final UDPConnection connection;
    final UDPController outer;
    private final String peerKey;
    private final Peer pingPeer;

    PunchPingTask(UDPController controller, String peerKey, Peer peer, UDPConnection connection) {
        this.outer = controller;
        this.peerKey = peerKey;
        this.pingPeer = peer;
        this.connection = connection;
    }

    @Override
    public final void run() {
        if (UDPController.isHeartBeat) {
            // The chain ends silently once the peer key is no longer in mPreviousPongTime.
            if (this.outer.mPreviousPongTime.containsKey(this.peerKey)) {
                UDPPacket pingPacket = PacketHelper.createUdpPacket(PacketHelper.createPairingMessage("p2p.punch.ping").toString().getBytes(), this.pingPeer.getAddress(), this.pingPeer.getUdpPort(), 33620997);
                this.connection.sendDataToPeer(pingPacket);
                // Milliseconds since the last recorded pong. The ping is still sent on the run
                // that detects the timeout; for example, a pong at T and a run after T +
                // TIMEOUT_HEARTBEAT removes the peer and stops rescheduling.
                if (System.currentTimeMillis() - ((Long) this.outer.mPreviousPongTime.get(this.peerKey)).longValue() > UDPController.TIMEOUT_HEARTBEAT) {
                    this.outer.removePeer(this.pingPeer);
                } else {
                    this.outer.mHandler.postDelayed(this, UDPController.INTERVAL_HEARTBEAT);
                }
            }
            return;
        }
        // With heartbeats off, the task clears the pong times of every peer, not just its own, and
        // does not repost itself.
        this.outer.mPreviousPongTime.clear();
    }
}
