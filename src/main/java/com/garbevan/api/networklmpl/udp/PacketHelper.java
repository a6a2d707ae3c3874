/*
 * Static helpers that find a paired peer by address and build outgoing packets. Reliable packets
 * get a fixed type word per payload kind, which MatchSyncHandler.onReceiveData splits back into
 * byte fields to route them. UDP packets wrap a serialized ReliablePacket for direct sending.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class PacketHelper {
    /**
     * Scans the room's pairing table linearly for an exact address and port match; the first match
     * wins, and a null room or no match returns null.
     */
    static Peer findPeer(Room room, String address, int port) {
        Peer peer = null;
        if (room != null) {
            Iterator it = room.valuesPairingTable().iterator();
            while (it.hasNext()) {
                Pairing pairing = (Pairing) it.next();
                if (pairing.peer.getAddress().equals(address) && pairing.peer.getUdpPort() == port) {
                    peer = pairing.peer;
                    break;
                }
            }
        }
        return peer;
    }

    static ReliablePacket createReliablePacket(SyncData syncData, String address, int port) {
        ReliablePacket reliablePacket = new ReliablePacket();
        reliablePacket.address = address;
        reliablePacket.port = port;
        reliablePacket.data = syncData.toBytes();
        // Masked by extractByte, this type gives 65536 and 512, the values that route a packet to
        // MatchSyncHandler's sync branch.
        reliablePacket.type = 0x01010201;
        return reliablePacket;
    }

    static ReliablePacket createReliablePacket(byte[] data, String address, int port) {
        ReliablePacket reliablePacket = new ReliablePacket();
        reliablePacket.address = address;
        reliablePacket.port = port;
        reliablePacket.data = data;
        // Differs from the sync type only in byte 1, 0x0300 = 768, which routes the packet to the
        // rematch handler.
        reliablePacket.type = 0x01010301;
        return reliablePacket;
    }

    static UDPPacket createUdpPacket(String message, String address, int port) {
        // String.getBytes encodes the text with the platform default charset before it is wrapped.
        return createUdpPacket(message.getBytes(), address, port, 33621505);
    }

    /**
     * The inner ReliablePacket keeps packetId -1, so the datagram holds its 12-byte header (id,
     * type, length) followed by data; the UDPPacket repeats the given address and port.
     */
    static UDPPacket createUdpPacket(byte[] data, String address, int port, int type) {
        ReliablePacket reliablePacket = new ReliablePacket();
        reliablePacket.address = address;
        reliablePacket.port = port;
        reliablePacket.data = data;
        reliablePacket.type = type;
        byte[] packetBytes = reliablePacket.toByteArray();
        UDPPacket udpPacket = new UDPPacket();
        udpPacket.ipv4 = address;
        udpPacket.port = port;
        udpPacket.data = packetBytes;
        return udpPacket;
    }

    /**
     * Builds {"do": command}; if put throws, the error is logged and an empty object is returned.
     */
    static JSONObject createPairingMessage(String command) {
        JSONObject message = new JSONObject();
        try {
            message.put("do", command);
        } catch (JSONException e) {
            PNLog.e(LogFilter.PAIRING, e);
        }
        return message;
    }
}
