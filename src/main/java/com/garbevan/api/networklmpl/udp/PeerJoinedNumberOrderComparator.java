package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

import java.util.Comparator;

/**
 * Ascending by joined number, with equal numbers comparing as 0; it compares rather than
 * subtracts, so there is no overflow.
 */
final class PeerJoinedNumberOrderComparator implements Comparator {
    final GameSessionImpl outer;

    PeerJoinedNumberOrderComparator(GameSessionImpl gameSessionImpl) {
        this.outer = gameSessionImpl;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Peer peer = (Peer) obj;
        Peer peer2 = (Peer) obj2;
        if (peer.getJoinedNumber() < peer2.getJoinedNumber()) {
            return -1;
        }
        return peer.getJoinedNumber() > peer2.getJoinedNumber() ? 1 : 0;
    }
}
