package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

import java.util.Comparator;

/**
 * Orders peers ascending by joined number. It compares rather than subtracts, so extreme values
 * cannot overflow.
 */
final class PeerJoinedNumberComparator implements Comparator {
    final GameSessionImpl outer;

    PeerJoinedNumberComparator(GameSessionImpl gameSessionImpl) {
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
