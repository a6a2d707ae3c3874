/*
 * Callback for a reliable packet received from a peer; MatchSyncHandler implements it.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

interface ReceiveListener {
    void onReceiveData(Peer peer, ReliablePacket reliablePacket);
}
