package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for finding peers by endpoint and building packets in the ReliablePacket wire
 * format.
 */
final class PacketHelper {
    /**
     * Returns the first pairing's peer whose address and UDP port both match; null when room is
     * null or nothing matches.
     */
    static Peer findPeer(Room room, String str, int i) {
        Peer peer = null;
        if (room != null) {
            Iterator it = room.valuesPairingTable().iterator();
            while (it.hasNext()) {
                Pairing pairing = (Pairing) it.next();
                if (pairing.peer.getAddress().equals(str) && pairing.peer.getUdpPort() == i) {
                    peer = pairing.peer;
                    break;
                }
            }
        }
        return peer;
    }

    /**
     * Packs SyncData with a fixed type value that differs from the one used for raw byte payloads.
     */
    static ReliablePacket createReliablePacket(SyncData syncData, String str, int i) {
        ReliablePacket reliablePacket = new ReliablePacket();
        reliablePacket.address = str;
        reliablePacket.port = i;
        reliablePacket.data = syncData.toBytes();
        reliablePacket.type = android.R.attr.tileMode;
        return reliablePacket;
    }

    static ReliablePacket createReliablePacket(byte[] bArr, String str, int i) {
        ReliablePacket reliablePacket = new ReliablePacket();
        reliablePacket.address = str;
        reliablePacket.port = i;
        reliablePacket.data = bArr;
        reliablePacket.type = android.R.attr.textAppearanceLargePopupMenu;
        return reliablePacket;
    }

    /**
     * The string is encoded with the platform default charset and sent with a fixed type value.
     */
    static UDPPacket createUdpPacket(String str, String str2, int i) {
        return createUdpPacket(str.getBytes(), str2, i, 33621505);
    }

    /**
     * Wraps the payload in a ReliablePacket header (packetId stays -1), then in a UDPPacket for
     * the same endpoint; it does not go through a ReliableConnector queue.
     */
    static UDPPacket createUdpPacket(byte[] bArr, String str, int i, int i2) {
        ReliablePacket reliablePacket = new ReliablePacket();
        reliablePacket.address = str;
        reliablePacket.port = i;
        reliablePacket.data = bArr;
        reliablePacket.type = i2;
        bArr = reliablePacket.toByteArray();
        UDPPacket uDPPacket = new UDPPacket();
        uDPPacket.ipv4 = str;
        uDPPacket.port = i;
        uDPPacket.data = bArr;
        return uDPPacket;
    }

    /**
     * Builds {"do": str}; if put throws, the error is logged and an empty object is returned.
     */
    static JSONObject createPairingMessage(String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("do", str);
        } catch (JSONException e) {
            PNLog.e(LogFilter.PAIRING, e);
        }
        return jSONObject;
    }
}
