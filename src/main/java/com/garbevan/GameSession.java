/*
 * Declares what a concrete game session must provide: starting, closing and disconnecting the
 * session, managing its peers, sending raw byte payloads over a chosen connection type, handling
 * rematch requests, and keeping listeners registered under string ids. It also implements the UDP
 * connection service listener, so the same object receives connection availability, errors and
 * packets from peers or the server through the callbacks declared at its end.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.udp.RematchListener;
import com.garbevan.api.networklmpl.udp.UDPConnection;
import com.garbevan.api.networklmpl.udp.UDPConnectionServiceListener;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class GameSession implements Session, UDPConnectionServiceListener {

	public abstract void startGameSession();

	public abstract void closeGameSession();

	public abstract void sendRematchRequest(boolean ok);

	public abstract void waitForRematch(int timeoutSec);

	public abstract void setRematchListener(
			RematchListener rematchListener);

	/**
	 * Listeners are keyed by id; removeListener takes that same id, and removeAllListener drops
	 * every registration.
	 */
	public abstract void registerGameSessionListener(String id, GameSessionListener listener);

	public abstract void removeListener(String id);
	
	public abstract void removeAllListener();

	public abstract List getPeers();

	public abstract void disconnectPeer(Peer peer);
    
	public abstract boolean isInternetMatch();
	
	public abstract void disconnect();
	
	public abstract long getElapsedTimeMillis();
	
	/**
	 * Returns the lobby ID of the current match.
	 */
	public abstract int getLobbyId();

	/**
	 * The first overload names no recipients, while the second takes the peers to send to; both
	 * return a boolean outcome.
	 */
	public abstract boolean send(byte[] data, ConnectionType connectionType);
	public abstract boolean send(byte[] data, Collection peers, ConnectionType connectionType);
	
	public abstract void finishMatch(GameSet sets);

	public abstract void setPeers(Map peers);
	public abstract boolean dissconnectGameSession();
	public abstract void onAvailable(UDPConnection connection);
	public abstract void onError(Exception e);
	public abstract void onReceiveFromPeer(UDPPacket packet,
			UDPConnection connection);
	public abstract void onReceiveFromServer(UDPPacket packet,
			UDPConnection connection);
	public abstract List peerList();
	public abstract Collection getGameSessionListeners();
	public abstract int getRematchTableSize();
	
}
