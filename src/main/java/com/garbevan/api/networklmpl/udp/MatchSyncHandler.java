/*
 * Runs the handshake that schedules the match start on each peer and routes incoming reliable
 * packets. startSync resets counters held on the shared GameSessionImpl and arms a timeout; a
 * client then sends subCommand 5 (logged as SyncEnd) to the host while the host waits. Once the
 * host has counted one such packet from each other peer, it broadcasts subCommand 6 (SyncDone)
 * carrying its clock. Each receiver of subCommand 6 schedules the listeners' start after
 * CALL_ONSTART_DELAY. onReceiveData splits packets by bytes of their type word into game data,
 * sync messages and rematch messages.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.GameSessionListener;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.util.PNDataInputStream;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

final class MatchSyncHandler implements ReceiveListener {
    final GameSessionImpl outer;

    private MatchSyncHandler(GameSessionImpl gameSessionImpl) {
        this.outer = gameSessionImpl;
    }

    MatchSyncHandler(GameSessionImpl gameSessionImpl, byte b) {
        this(gameSessionImpl);
    }

    /**
     * Must run on a thread that has a Looper, because the timeout counter and the client's delayed
     * send are posted to a Handler bound to the calling thread's Looper. Any exception inside the
     * try is only logged, and mRematchTable is replaced afterwards in every case.
     */
    static void startSync(MatchSyncHandler handler) {
        PNLog.i(LogFilter.UDP, "Start");
        try {
            Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
            handler.outer.callGameSessionListenerOnAvailable(currentRoom.mGameSession);
            handler.outer.mReceivedSyncDoneCount = 0;
            handler.outer.mReceivedSyncEndCount = 0;
            handler.outer.mReceivedSyncDoneInitialValue = 0;
            // Taken from the room's peer map, which includes this device: a host alone sees 1, and
            // in a room of 3 the host waits for 2 SyncEnd packets.
            handler.outer.mRoomPeersNum = currentRoom.getPeers().size();
            handler.outer.mHandler = new Handler(Looper.myLooper());
            handler.outer.startSyncTimeOutCounter(handler.outer.mHandler, handler.outer.SYNC_TIME_OUT);
            if (currentRoom.isOwner()) {
                PNLog.i(LogFilter.MATCHSYNC, "Self is host. Wait for opponents packet. Peer Size is " + currentRoom.getPeers().values().size());
                for (Peer peer : currentRoom.getPeers().values()) {
                    PNLog.i(LogFilter.MATCHSYNC, "in startSync : " + peer.toString());
                }
                // A host alone has nobody to wait for, so it counts its own SyncDone and schedules
                // the start directly; raising the count above its initial 0 also stops the timeout
                // task from reporting failure.
                if (handler.outer.mRoomPeersNum == 1) {
                    handler.outer.mReceivedSyncDoneCount++;
                    handler.outer.callGameSessionListenerStartDelayed(handler.outer.mGameSession, handler.outer.CALL_ONSTART_DELAY);
                }
            } else {
                PNLog.i(LogFilter.MATCHSYNC, "Self is Client. Sends SyncEnd packet to host.");
                SyncData syncData = new SyncData();
                syncData.command = 257;
                syncData.subCommand = 5;
                // Only command and subCommand are set, so senderId, the reserved doubles and
                // serverTime go out as zero.
                Peer hostPeer = handler.outer.getHostPeer(currentRoom.mGameSession.getPeers());
                ReliablePacket syncPacket = PacketHelper.createReliablePacket(syncData, hostPeer.getAddress(), hostPeer.getUdpPort());
                PNLog.i(LogFilter.MATCHSYNC, "Host address is " + hostPeer.getAddress() + ":" + hostPeer.getUdpPort());
                // Posted to mHandler, so the send happens on this thread's Looper after
                // SEND_SYNC_END_DELAY, with the timeout counter already running.
                handler.outer.mHandler.postDelayed(new DelayedPacketSender(handler, hostPeer, syncPacket), handler.outer.SEND_SYNC_END_DELAY);
            }
        } catch (Throwable e) {
            PNLog.e(LogFilter.MATCHSYNC, e);
        }
        handler.outer.mRematchTable = new HashMap<>();
    }

    /**
     * Handles one decoded sync message and drops any whose command is not 257. The loop runs at
     * most twice: a host that completes the SyncEnd count rewrites syncData in place to subCommand
     * 6 and passes through again as a SyncDone.
     */
    private void handleSyncPacket(SyncData syncData, Peer peer, Room room) {
        while (true) {
            PNLog.i(LogFilter.MATCHSYNC, "Start. Received SyncData is " + syncData.command + "." + syncData.subCommand + ". " + peer.toString());
            if (syncData.command != 257) {
                return;
            }
            PNLog.i(LogFilter.MATCHSYNC, "Received command ReliableProtocolCommandSync");
            if (syncData.subCommand == 5) {
                this.outer.mReceivedSyncEndCount++;
                PNLog.i(LogFilter.MATCHSYNC, "Received state SyncEnd. Check. Room max member:" + room.getMaxMemberNum() + "-1 == count:" + this.outer.mReceivedSyncEndCount);
                // Only the packet that brings the count exactly to mRoomPeersNum - 1 triggers the
                // broadcast; earlier ones wait, and a duplicate after that overshoots and returns
                // without rebroadcasting.
                if (this.outer.mRoomPeersNum - 1 != this.outer.mReceivedSyncEndCount) {
                    return;
                }
                PNLog.i(LogFilter.MATCHSYNC, "OK. Synchronized!!");
                syncData.subCommand = 6;
                // Host clock in seconds as a double; for example, 1500 ms becomes 1.5.
                syncData.serverTime = ((double) System.currentTimeMillis()) / 1000.0d;
                // Each available peer gets its own packet, sent through that peer's reliable
                // connector.
                for (Peer recipient : (Collection<Peer>) this.outer.getAvailablePeers()) {
                    ReliablePacket syncDonePacket = PacketHelper.createReliablePacket(syncData, recipient.getAddress(), recipient.getUdpPort());
                    recipient.getReliableConnector().send(syncDonePacket);
                }
                // The next pass handles the SyncDone that was just sent.
            } else {
                // Raises mReceivedSyncDoneCount, which MatchSyncTimeoutTask compares with its
                // initial value, and schedules the listeners' start.
                if (syncData.subCommand == 6) {
                    this.outer.mReceivedSyncDoneCount++;
                    PNLog.i(LogFilter.MATCHSYNC, "Received state SyncDone. Sync counter:" + this.outer.mReceivedSyncDoneCount);
                    Peer hostPeer = this.outer.getHostPeer(this.outer.getPeers());
                    PNLog.i(LogFilter.MATCHSYNC, "ServerTime:" + (((long) syncData.serverTime) * 1000) + "ms DiffTime:" + hostPeer.getSubDeviceTime() + "ms DeviceTime:" + System.currentTimeMillis() + "ms");
                    this.outer.callGameSessionListenerStartDelayed(this.outer.mGameSession, this.outer.CALL_ONSTART_DELAY);
                }
                return;
            }
        }
    }

    @Override
    public final void onReceiveData(Peer peer, ReliablePacket reliablePacket) {
        PNLog.i(LogFilter.UDP, "onReceiveData()");
        PNLog.i(LogFilter.MATCHSYNC, "ReliableListener::onReceiveData");
        int sourceId = ReliablePacket.extractByte(reliablePacket.type, 2);
        int messageKind = ReliablePacket.extractByte(reliablePacket.type, 1);
        // Game data: every listener registered on the session receives the raw payload and the
        // sending peer.
        if (sourceId == 131072 && messageKind == 256) {
            for (GameSessionListener gameSessionListener : (Collection<GameSessionListener>) this.outer.mGameSessionListeners.values()) {
                PNLog.i(LogFilter.UDP, "Calls Session.onReceive. " + gameSessionListener);
                gameSessionListener.onReceive(this.outer.mGameSession, reliablePacket.data, peer);
            }
        } else if (sourceId == 65536) {
            if (messageKind == 512) {
                // Blocks the receiving thread, yielding, until mSyncProcStarted is set, so no sync
                // packet is counted before then.
                while (!this.outer.mSyncProcStarted) {
                    Thread.yield();
                }
                // Reads the fields in the order SyncData.toBytes writes them. A read failure is
                // logged and the partly filled syncData still goes on; if command was never read,
                // it is 0 and handleSyncPacket returns at once.
                SyncData syncData = new SyncData();
                PNDataInputStream in = new PNDataInputStream(reliablePacket.data);
                try {
                    syncData.command = in.readInt();
                    syncData.subCommand = in.readInt();
                    syncData.senderId = in.readInt();
                    syncData.reserved1 = in.readDouble();
                    syncData.reserved2 = in.readDouble();
                    syncData.reserved3 = in.readDouble();
                    syncData.reserved4 = in.readDouble();
                    syncData.serverTime = in.readDouble();
                    PNLog.i(LogFilter.MATCHSYNC, "CM:" + syncData.command + " ST:" + syncData.subCommand + " CO:" + syncData.senderId);
                    in.close();
                } catch (IOException e) {
                    PNLog.e(LogFilter.RAW_NETWORK, e);
                }
                handleSyncPacket(syncData, peer, GarbevanController.getInstance().getCurrentRoom());
            } else if (messageKind == 768) {
                this.outer.onReceivedRematchPacket(peer, reliablePacket);
            }
        }
    }
}
