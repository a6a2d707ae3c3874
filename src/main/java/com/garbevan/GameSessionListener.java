/*
 * Callbacks of a match session: its start, availability, restart, closing and finish with a
 * GameSet, plus data received from a peer and a peer's disconnect or failure.
 */
package com.garbevan;

/**
 * Events of a running match session, internet or nearby.
 */
public interface GameSessionListener {
	public void onAvailable(Session session);
	public void onDisconnect(Session session, Peer leftPeer);
	public void onFailure(Session session, Peer peer, String message);
	public void onGameSessionClosed();
	public void onMatchFinished(GameSet gameSet);
	public void onReceive(Session session, byte[] data, Peer peer);
	public void onRestart(Session session);
	public void onStart(Session session);
}
