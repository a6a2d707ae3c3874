package com.garbevan;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface Session {

	public long getElapsedTimeMillis();

	public void setPeers(Map peers);

	public int getLobbyId();

	public boolean dissconnectGameSession();

	public void closeGameSession();

	public void finishMatch(GameSet gameSet);
	
	public boolean send(final byte[] bytes, ConnectionType connectionType);

	public boolean send(final byte[] bytes, Collection peers, ConnectionType connectionType);
	
	public boolean isInternetMatch();

	public List getPeers();

	/**
	 * Reliable data is resent until the peer acknowledges it; unreliable data is sent once.
	 */
	public enum ConnectionType {
		Reliable,
		Unreliable
	}


}
