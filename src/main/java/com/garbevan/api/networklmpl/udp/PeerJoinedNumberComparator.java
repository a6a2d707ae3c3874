/*
 * Orders peers by ascending joined number: joined numbers 3 and 1 compare as 1, putting 1 first,
 * and equal numbers give 0.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

import java.util.Comparator;

final class PeerJoinedNumberComparator implements Comparator {
    final GameSessionImpl outer;

    PeerJoinedNumberComparator(GameSessionImpl gameSessionImpl) {
        this.outer = gameSessionImpl;
    }

    @Override
    public final int compare(Object first, Object second) {
        Peer firstPeer = (Peer) first;
        Peer secondPeer = (Peer) second;
        // Comparing with < and > instead of subtracting keeps the result correct for any int
        // values.
        if (firstPeer.getJoinedNumber() < secondPeer.getJoinedNumber()) {
            return -1;
        }
        return firstPeer.getJoinedNumber() > secondPeer.getJoinedNumber() ? 1 : 0;
    }
}
