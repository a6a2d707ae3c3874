/*
 * Handles messages posted to the nearby Bluetooth layer on this handler's looper: a BLUETOOTH
 * message carries one BluetoothPacket dispatched by its type, and a connection-failure message
 * carries text for the joined-activity listener. The types form the room handshake: the receiver
 * of JOIN adds the new peer and sends the full member list as JOIN_ACK to every connected member
 * socket, while a member receiving JOIN_ACK rebuilds its room from that list and, if joining,
 * connects to the listed peers. PAIR starts a PairAckThread, PAIR_ACK and SYNC_ACK tick sender
 * addresses off the manager's pending lists, and DATA and HOST_LEAVE go on to the game session
 * listeners.
 */
package com.garbevan.api.networklmpl.nearby;

import android.os.Handler;
import android.os.Message;

import com.garbevan.GameSessionListener;
import com.garbevan.Peer;
import com.garbevan.User;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;
import static com.garbevan.devel.LogFilter.LOCAL_MATCH;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PacketMessageHandler extends Handler {
    /**
     * All state read or changed below comes through this: its mManager (member sockets, listeners,
     * host address, pending pair and sync lists) and its room.
     */
    final BTPacketHandler handler;

    PacketMessageHandler(BTPacketHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void handleMessage(Message msg) {
        PNLog.d(LOCAL_MATCH, "NearbyManager Get Message. " + msg);
        switch (msg.what) {
            case NearbyManager.BLUETOOTH:
                // when receive message
                BluetoothPacket p = (BluetoothPacket) msg.obj;
                // A BLUETOOTH message must carry a BluetoothPacket in obj; any other object makes
                // this cast throw ClassCastException.
                switch (p.getPacketType()) {
                    case TYPE_JOIN: {
                        // receive New member join
                        PNLog.d(LOCAL_MATCH, "receive Join Packet");
                        // add new User Data
                        // put new member into members list
                        Peer peer;
                        try {
                            peer = new Peer();
                            // The packet body is the joining user's JSON, decoded with the
                            // platform default charset; if it cannot be parsed, the break leaves
                            // the case before the peer is added or any ack is sent.
                            peer.setUser(new User(new UserModel(new JSONObject(new String(p.getData())))));
                            peer.setAddress(p.getAddress());
                            // The sender counts as owner only when its address equals the
                            // manager's host address; a null address counts as not owner.
                            if (p.getAddress() != null && p.getAddress().equals(handler.mManager.hostAddress)) {
                                peer.setIsOwer(true);
                            } else {
                                peer.setIsOwer(false);
                            }
                            // The join number is the room's current join count plus one, so with a
                            // count of 2 the new peer gets 3.
                            peer.setJoinedNumber(handler.getRoom().getJoinCount() + 1);
                            peer.setUdpPort(-1);
                            handler.getRoom().addPeers(p.getAddress(), peer);
                            handler.getRoom().addMembershipFromPeer(peer);
                        } catch (JSONException e) {
                            PNLog.w(LOCAL_MATCH, "on receiving TYPE_JOIN: " + e.getLocalizedMessage());
                            break;
                        }
                        // telling other clients to update their member list
                        JSONObject jsonObject = new JSONObject();
                        // PeersStr only feeds the log lines below; the ack body holds room_max,
                        // room_min and one members entry per peer in the room, the new one
                        // included.
                        String PeersStr = "Current joined members: ";
                        try {
                            jsonObject.accumulate("room_max", handler.getRoom().getMaxMemberNum());
                            jsonObject.accumulate("room_min", handler.getRoom().getMinMemberNum());
                            for (Map.Entry entry : handler.getRoom().getPeers().entrySet()) {
                                Peer entryPeer = (Peer) entry.getValue();
                                User user = entryPeer.getUser();
                                String bluetoothAddress = (String) entry.getKey();
                                // accumulate stores the first members value as it is and turns the
                                // key into an array from the second value on.
                                jsonObject.accumulate("members", JSONUtil.getUserJson(user, bluetoothAddress));
                                PeersStr += bluetoothAddress + " : ";
                            }
                        } catch (JSONException e) {
                            PNLog.w(LOCAL_MATCH, "on organizing member list: " + e.getLocalizedMessage());
                            break;
                        }

                        // send update message to all players, make clients update Room info
                        BluetoothPacket packet = new BluetoothPacket();
                        // The ack is stamped with this device's own address, and the same packet
                        // object goes to every member socket that reports connected; sockets not
                        // connected are skipped without retry.
                        packet.setAddress(BluetoothController.getDeviceAddress());
                        packet.setPacketType(PacketType.TYPE_JOIN_ACK);
                        packet.setData(jsonObject.toString().getBytes());
                        for (Map.Entry<String, AsyncBluetoothSocket> entry : handler.mManager.getMemberSocks().entrySet()) {
                            AsyncBluetoothSocket socket = entry.getValue();
                            if (socket.connected()) {
                                PNLog.d(LOCAL_MATCH, "Telling " + entry.getKey() + " to update list.");
                                PNLog.d(LOCAL_MATCH, PeersStr);
                                socket.send(packet);
                            }
                        }
                        // The room update listener is optional; without one the ack is still sent.
                        if(handler.mManager.mRoomUpdateListener != null) {
                            handler.mManager.mRoomUpdateListener.onUpdateRoomMembers();
                        }

                        PNLog.d(LOCAL_MATCH, handler.getRoom().getMaxMemberNum() + "==" + handler.getRoom()
                                .getPeers().size() + "? announcePairReport():none");
                        // Once the peer count equals the room maximum, say 4 of 4, accepting stops
                        // and the pair report is announced; below that the room keeps accepting.
                        if (handler.getRoom().getMaxMemberNum() == handler.getRoom().getPeers().size()) {
                            handler.mManager.stopAcception();
                            handler.mManager.announcePairReport();
                        }
                    }
                    break;

                    case TYPE_JOIN_ACK: {
                        // receive ack
                        PNLog.d(LOCAL_MATCH, "receive JOIN ACK");
                        // update room info

                        try {
                            // Entries are parsed into newPeers first and the room is cleared only
                            // after all of them parsed, so bad JSON leaves the old membership and
                            // limits in place.
                            JSONObject jsonObject = new JSONObject(new String(p.getData()));
                            int roomMax = jsonObject.getInt("room_max");
                            int roomMin = jsonObject.getInt("room_min");
                            JSONArray jsonArray = jsonObject.getJSONArray("members");
                            ArrayList<Peer> newPeers = new ArrayList<Peer>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Peer peer = new Peer();
                                peer.setUser(new User(new UserModel(object)));
                                peer.setAddress(object.optString("extra"));
                                // A peer is marked owner only when its extra address equals the
                                // host address; no other peer is set here.
                                if (peer.getAddress() != null && peer.getAddress().equals(handler.mManager.hostAddress)) {
                                    peer.setIsOwer(true);
                                }
                                newPeers.add(peer);
                            }
                            handler.getRoom().clearPeers();
                            handler.getRoom().setMaxMemberNum(roomMax);
                            handler.getRoom().setMinMemberNum(roomMin);
                            for (Peer peer : newPeers) {
                                handler.getRoom().addPeers(peer.getAddress(), peer);
                                handler.getRoom().addMembershipFromPeer(peer);
                            }
                            PNLog.d(LOCAL_MATCH, "member num max:" + handler.getRoom().getMaxMemberNum() +
                                    ". min:" + handler.getRoom().getMinMemberNum());
                        } catch (JSONException e) {
                            PNLog.w(LOCAL_MATCH, "on receiving TYPE_JOIN_ACK: " + e.getLocalizedMessage());
                            break;
                        }
                        // The join count is reset to the size of the rebuilt peer map, keeping it
                        // equal to the ack's member count.
                        handler.getRoom().setJoinCount(handler.getRoom().getPeers().size());

                        if(handler.mManager.mRoomUpdateListener != null) {
                            handler.mManager.mRoomUpdateListener.onUpdateRoomMembers();
                        }

                        // Only a device in the middle of joining goes further: it connects to
                        // every listed peer, then clears isJoining so later acks just refresh the
                        // room.
                        if (handler.mManager.isJoining) {
                            ArrayList connectAddress = new ArrayList();
                            for (String os : handler.getRoom().getPeers().keySet()) {
                                // The address is read from each Peer, which addPeers above stored
                                // under that same address as its key.
                                connectAddress.add(handler.getRoom().getPeers().get(os).getAddress());
                            }
                            handler.mManager.connectToPeers(connectAddress);
                            handler.mManager.isJoining = false;

                            if (null != handler.mManager.joinedActivityListener ) {
                                handler.mManager.joinedActivityListener.onJoinSuccess();
                            }

                        }
                    }
                    break;

                    case TYPE_PAIR: {
                        // receive pair packet
                        PNLog.d(LOCAL_MATCH, "receive Pair Packet");
                        // wait until all socket is connected , send Pair Ack
                        PairAckThread thread = new PairAckThread(this);
                        // The ack is sent from a separate thread because it waits for the member
                        // sockets, and waiting here would stall the looper that delivers further
                        // messages.
                        thread.start();
                    }
                    break;

                    case TYPE_PAIR_ACK: {
                        // receive pair ack
                        PNLog.d(LOCAL_MATCH, "receive Pair Ack Packet from " + p.getAddress());
                        // when receive all pair ack , host announce start
                        for (int i = 0; i < handler.mManager.pairAddressCounter.size(); i++) {
                            // Only the first matching address is removed; a repeated ack from the
                            // same device finds nothing to remove.
                            if (handler.mManager.pairAddressCounter.get(i).equals(p.getAddress())) {
                                handler.mManager.pairAddressCounter.remove(i);
                                break;
                            }
                        }
                        // announceStart runs whenever the pending pair list is empty after this
                        // ack, including on acks that arrive once it is already empty.
                        if (handler.mManager.pairAddressCounter == null || handler.mManager.pairAddressCounter.size() == 0) {
                            handler.mManager.announceStart();
                        }
                    }
                    break;

                    case TYPE_SYNC: {
                        // receive sync packet - indicate that all players in this room is paired.
                        PNLog.d(LOCAL_MATCH, "receive Sync Packet");
                        // SYNC starts this device's own synchronization through the manager.
                        handler.mManager.startSynchronization();
                    }
                    break;

                    case TYPE_SYNC_ACK: {
                        // receive sync ack packet
                        PNLog.d(LOCAL_MATCH, "receive Sync Ack Packet");

                        // The sender is removed from the pending sync list; SyncCompleteRunnable
                        // later reads that list to decide between starting the game and dropping
                        // members.
                        for (int i = 0; i < handler.mManager.syncAddressCounter.size(); i++) {
                            if (handler.mManager.syncAddressCounter.get(i).equals(p.getAddress())) {
                                PNLog.d(LOCAL_MATCH, "User <" + handler.mManager.syncAddressCounter.get(i) + "> synced");
                                handler.mManager.syncAddressCounter.remove(i);
                                break;
                            }
                        }
                    }
                    break;

                    case TYPE_LEAVE: {
                        // Leave handling, including any room and socket changes, is done by the
                        // handler's btLeaveDispose.
                        handler.btLeaveDispose(p);
                    }
                    break;

                    case TYPE_HOST_LEAVE: {
                        PNLog.d(LOCAL_MATCH, "receive Host Leave Packet");
                        if (null != handler.mManager.joinedActivityListener) {
                            handler.mManager.joinedActivityListener.onHostLeave();
                        }
                        // Each listener gets onMatchFinished with a null argument before
                        // onGameSessionClosed; null entries in the listener map are skipped.
                        handler.mManager.logRegistListeners("onFinishGameSession()");
                        for( GameSessionListener session : (Collection<GameSessionListener>) handler.mManager.mGameSessionListeners.values() ) {
                            if(session != null) {
                                session.onMatchFinished(null);
                                session.onGameSessionClosed();
                            }
                        }
                    }
                    break;

                    case TYPE_DATA: {
                        byte[] data = p.getData();
                        // The peer is looked up by the sender's address and is null when the
                        // sender is not in the room; listeners still receive the data with that
                        // null peer.
                        Peer peer = handler.getRoom().getPeers().get(p.getAddress());
                        for(GameSessionListener session : (Collection<GameSessionListener>) handler.mManager.mGameSessionListeners.values()) {
                            if(session != null) {
                                session.onReceive(handler.mManager, data, peer);
                            }
                        }
                    }
                }

                break;

            // The text in obj is passed to onPairingFailed as it is; with no joined-activity
            // listener set the message is dropped.
            case NearbyManager.CONNECTION_TO_MEMBER_FAILURE:
                // pairing failed
                if( null != handler.mManager.joinedActivityListener ) {
                    handler.mManager.joinedActivityListener.onPairingFailed((String) msg.obj);
                }
                break;
        }
    }
}
