/*
 * Fixed-layout sync message used by MatchSyncHandler: command and subCommand select the handshake
 * step, and serverTime carries the host clock in seconds, alongside senderId and four reserved
 * doubles.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.util.PNDataOutputStream;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;

/**
 * Sync message. Field order in toBytes must match the reads in MatchSyncHandler.onReceiveData.
 */
final class SyncData {
    int command;
    int subCommand;
    double reserved1;
    double reserved2;
    double reserved3;
    double reserved4;
    double serverTime;
    int senderId;

    SyncData() {
    }

    final byte[] toBytes() {
        PNDataOutputStream out = new PNDataOutputStream();
        try {
            out.writeInt(this.command);
            out.writeInt(this.subCommand);
            // senderId is written third, after subCommand, even though it is declared last.
            out.writeInt(this.senderId);
            out.writeDouble(this.reserved1);
            out.writeDouble(this.reserved2);
            out.writeDouble(this.reserved3);
            out.writeDouble(this.reserved4);
            out.writeDouble(this.serverTime);
            out.close();
        } catch (IOException e) {
            // On a write error, the bytes written so far are still returned.
            PNLog.e(LogFilter.RAW_NETWORK, e);
        }
        return out.toByteArray();
    }
}
