package com.garbevan.api.networklmpl.tcp.event;

import com.garbevan.Peer;

/**
 * Receives the room and session events that TCPEventParser reads from the back channel.
 */
public interface TCPEventListener {
	public void onDisconnect(String message);
	
	public void onError(String message);
	
	public void onSessionDelete(String sessionId);
	
	public void onMatchFinish(boolean success, int gradeDelta, int gradePoint);
	
	public void onLeaveUser(Peer peer);
	
	public void onUpdateJoinedUsers();
	
	public void onJoinedUser(Peer peer);
	
	public void onGameSessionStart();
	
	public void onMatchStartSuccess(String roomId);
	
	public void onMatchStartFailed(String message);
}
