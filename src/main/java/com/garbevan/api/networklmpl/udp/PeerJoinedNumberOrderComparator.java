/*
 * Sorts peers by ascending joined number: 2 against 5 gives -1, 5 against 2 gives 1, and equal
 * values give 0.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

import java.util.Comparator;

final class PeerJoinedNumberOrderComparator implements Comparator {
    final GameSessionImpl outer;

    PeerJoinedNumberOrderComparator(GameSessionImpl gameSessionImpl) {
        this.outer = gameSessionImpl;
    }

    @Override
    public final int compare(Object first, Object second) {
        Peer firstPeer = (Peer) first;
        Peer secondPeer = (Peer) second;
        // Uses < and > rather than subtraction, so extreme int values cannot overflow the
        // comparison.
        if (firstPeer.getJoinedNumber() < secondPeer.getJoinedNumber()) {
            return -1;
        }
        return firstPeer.getJoinedNumber() > secondPeer.getJoinedNumber() ? 1 : 0;
    }
}
