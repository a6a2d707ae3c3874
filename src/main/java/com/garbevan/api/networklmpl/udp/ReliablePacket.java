package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.util.PNDataInputStream;
import com.garbevan.api.util.PNDataOutputStream;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Wire format: packetId, type and data length as ints, then the data bytes. deserializePackets
 * treats the three ints as a 12-byte header.
 */
final class ReliablePacket {
    public int attempts;
    byte[] data;
    /**
     * timestamp holds seconds since the epoch as a double, set at construction.
     */
    double resendInterval = 0.2d;
    String address;
    int packetId = -1;
    int port;
    double timestamp;
    int type;

    ReliablePacket() {
        this.packetId = -1;
        this.type = 0;
        this.timestamp = ((double) System.currentTimeMillis()) / 1000.0d;
    }

    /**
     * Keeps byte i2 of i in place without shifting, e.g. extractByte(0x01020304, 1) = 0x0300.
     */
    static int extractByte(int i, int i2) {
        return (255 << (i2 * 8)) & i;
    }

    /**
     * Concatenates packets back to back. Any failure yields null instead of a partial buffer.
     */
    static byte[] serializePackets(ReliablePacket[] reliablePacketArr) {
        byte[] bArr = null;
        try {
            PNDataOutputStream pNDataOutputStream = new PNDataOutputStream();
            for (ReliablePacket reliablePacket : reliablePacketArr) {
                pNDataOutputStream.write(reliablePacket.toByteArray());
            }
            byte[] byteArray = pNDataOutputStream.toByteArray();
            pNDataOutputStream.close();
            return byteArray;
        } catch (Exception e) {
            PNLog.e(LogFilter.UDP, e);
            return bArr;
        }
    }

    /**
     * i is the number of valid bytes in bArr. For example, two packets with 4 and 0 data bytes
     * take (12+4)+(12+0) = 28 bytes.
     */
    static ReliablePacket[] deserializePackets(byte[] bArr, int i) {
        ReliablePacket[] reliablePacketArr = null;
        try {
            PNDataInputStream pNDataInputStream = new PNDataInputStream(bArr);
            ArrayList<ReliablePacket> arrayList = new ArrayList<>();
            int i2 = 0;
            while (i2 < i) {
                ReliablePacket reliablePacket = new ReliablePacket();
                reliablePacket.packetId = pNDataInputStream.readInt();
                reliablePacket.type = pNDataInputStream.readInt();
                int readInt = pNDataInputStream.readInt();
                // The length must fit in what remains after this header and must not be negative.
                // One bad packet makes the whole call return null.
                if (readInt < 0 || readInt > (i - i2) - 12 || readInt > bArr.length) {
                    throw new IOException("Invalid packet length: " + readInt);
                }
                reliablePacket.data = new byte[readInt];
                pNDataInputStream.read(reliablePacket.data);
                arrayList.add(reliablePacket);
                i2 += readInt + 12;
            }
            pNDataInputStream.close();
            reliablePacketArr = new ReliablePacket[arrayList.size()];
            i = 0;
            for (ReliablePacket reliablePacket2 : arrayList) {
                reliablePacketArr[i] = reliablePacket2;
                i++;
            }
            return reliablePacketArr;
        } catch (Exception e) {
            PNLog.e(LogFilter.UDP, e);
            return null;
        }
    }

    /**
     * A null data field throws inside the try, so this returns null.
     */
    final byte[] toByteArray() {
        byte[] bArr = null;
        try {
            PNDataOutputStream pNDataOutputStream = new PNDataOutputStream();
            pNDataOutputStream.writeInt(this.packetId);
            pNDataOutputStream.writeInt(this.type);
            pNDataOutputStream.writeInt(this.data.length);
            pNDataOutputStream.write(this.data);
            bArr = pNDataOutputStream.toByteArray();
            pNDataOutputStream.close();
            return bArr;
        } catch (Exception e) {
            PNLog.e(LogFilter.UDP, e);
            return null;
        }
    }
}
