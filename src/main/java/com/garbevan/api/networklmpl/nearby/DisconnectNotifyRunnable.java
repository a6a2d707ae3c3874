/*
 * Tells every registered game session listener that one peer has disconnected, passing the manager
 * as the session; as a Runnable it lets the caller choose which thread delivers these callbacks.
 */
package com.garbevan.api.networklmpl.nearby;

import com.garbevan.GameSessionListener;
import com.garbevan.Peer;

import java.util.Collection;

final class DisconnectNotifyRunnable implements Runnable {
    final NearbyManager manager;
    private final Peer peer;

    DisconnectNotifyRunnable(NearbyManager manager, Peer peer) {
        this.manager = manager;
        this.peer = peer;
    }

    @Override
    public final void run() {
        for (GameSessionListener listener : (Collection<GameSessionListener>) manager.mGameSessionListeners.values()) {
            listener.onDisconnect(manager, peer);
        }
    }
}
