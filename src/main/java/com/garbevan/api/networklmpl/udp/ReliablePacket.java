/*
 * Unit of the reliable layer: a packet id, a type word and a payload, serialized as a 12-byte
 * header of three ints followed by the data. serializePackets concatenates several packets into
 * one buffer and deserializePackets splits them again. All three conversions log a failure and
 * return null instead of throwing.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.util.PNDataInputStream;
import com.garbevan.api.util.PNDataOutputStream;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.util.ArrayList;

final class ReliablePacket {
    public int attempts;
    byte[] data;
    double resendInterval = 0.2d;
    String address;
    /**
     * Stays -1 unless assigned; PacketHelper's builders leave it at -1.
     */
    int packetId = -1;
    int port;
    /**
     * Creation time in seconds as a double, set by the constructor.
     */
    double timestamp;
    int type;

    ReliablePacket() {
        this.packetId = -1;
        this.type = 0;
        this.timestamp = ((double) System.currentTimeMillis()) / 1000.0d;
    }

    /**
     * Keeps byte byteIndex of value in place without shifting, e.g. extractByte(0x01020304, 1) = 0x0300.
     */
    static int extractByte(int value, int byteIndex) {
        return (255 << (byteIndex * 8)) & value;
    }

    /**
     * Writes each packet's bytes back to back with no count or separator, so a reader depends on
     * the length field in each header.
     */
    static byte[] serializePackets(ReliablePacket[] packets) {
        try {
            PNDataOutputStream out = new PNDataOutputStream();
            for (ReliablePacket reliablePacket : packets) {
                out.write(reliablePacket.toByteArray());
            }
            byte[] byteArray = out.toByteArray();
            out.close();
            return byteArray;
        } catch (Exception e) {
            PNLog.e(LogFilter.UDP, e);
            return null;
        }
    }

    /**
     * length is the number of valid bytes in buffer. For example, two packets with 4 and 0 data bytes
     * take (12+4)+(12+0) = 28 bytes.
     */
    static ReliablePacket[] deserializePackets(byte[] buffer, int length) {
        ReliablePacket[] packets = null;
        try {
            PNDataInputStream in = new PNDataInputStream(buffer);
            ArrayList<ReliablePacket> list = new ArrayList<>();
            int offset = 0;
            // offset counts the bytes consumed so far and advances by header plus payload for each
            // packet until it reaches length.
            while (offset < length) {
                ReliablePacket reliablePacket = new ReliablePacket();
                reliablePacket.packetId = in.readInt();
                reliablePacket.type = in.readInt();
                int dataLength = in.readInt();
                // Rejects a length that runs past the valid bytes. For example, length 20 at
                // offset 0 leaves 8 payload bytes, so a header claiming 10 throws, and the whole
                // batch yields null rather than a partial list.
                if (dataLength < 0 || dataLength > (length - offset) - 12 || dataLength > buffer.length) {
                    throw new IOException("Invalid packet length: " + dataLength);
                }
                reliablePacket.data = new byte[dataLength];
                in.read(reliablePacket.data);
                list.add(reliablePacket);
                offset += dataLength + 12;
            }
            in.close();
            packets = new ReliablePacket[list.size()];
            int index = 0;
            for (ReliablePacket packet : list) {
                packets[index] = packet;
                index++;
            }
            return packets;
        } catch (Exception e) {
            PNLog.e(LogFilter.UDP, e);
            return null;
        }
    }

    final byte[] toByteArray() {
        try {
            PNDataOutputStream out = new PNDataOutputStream();
            out.writeInt(this.packetId);
            out.writeInt(this.type);
            // A null data field makes this line throw; the exception is caught and the method
            // returns null.
            out.writeInt(this.data.length);
            out.write(this.data);
            byte[] byteArray = out.toByteArray();
            out.close();
            return byteArray;
        } catch (Exception e) {
            PNLog.e(LogFilter.UDP, e);
            return null;
        }
    }
}
