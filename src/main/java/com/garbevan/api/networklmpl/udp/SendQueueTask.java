/*
 * Send loop of one ReliableConnector. Each run drains the queued packets into a single datagram
 * for the connector's peer, triggers resending, and reposts itself on the shared worker handler
 * every SENDLOOPDELAY while the connector is alive.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class SendQueueTask implements Runnable {
    final ReliableConnector outer;

    SendQueueTask(ReliableConnector reliableConnector) {
        this.outer = reliableConnector;
    }

    @Override
    public final void run() {
        // Only the size read here is drained, so packets queued meanwhile wait for the next pass;
        // for example, 3 queued packets become one datagram holding 3 packets.
        int size = this.outer.sendQueue.size();
        if (size != 0) {
            ReliablePacket[] packets = new ReliablePacket[size];
            PNLog.i(LogFilter.UDP, "pueue size:" + size);
            for (int i = 0; i < size; i++) {
                packets[i] = (ReliablePacket) this.outer.sendQueue.poll();
                PNLog.i(LogFilter.UDP, "ps[" + i + "]:" + packets[i]);
            }
            byte[] data = ReliablePacket.serializePackets(packets);
            UDPPacket udpPacket = new UDPPacket();
            udpPacket.ipv4 = this.outer.peer.getAddress();
            udpPacket.port = this.outer.peer.getUdpPort();
            udpPacket.data = data;
            PNLog.i(LogFilter.UDP, "Send to " + this.outer.peer.getAddress() + ":" + this.outer.peer.getUdpPort());
            PNLog.i(LogFilter.UDP, "Connection instance is " + this.outer.connection);
            // Holds the connection's lock, so this send does not interleave with other code that
            // locks the same connection.
            synchronized (this.outer.connection) {
                this.outer.connection.sendDataToPeer(udpPacket);
                PNLog.i(LogFilter.UDP, "to " + this.outer.peer.getAddress() + ":" + this.outer.peer.getUdpPort());
            }
        }
        // Runs on every pass, even when nothing new was queued.
        this.outer.resend();
        if (this.outer.mIsAlive) {
            ReliableConnector.workerThreadHandler.postDelayed(this, ReliableConnector.SENDLOOPDELAY);
        }
    }
}
