/*
 * Forwards each network session callback to the dashboard's room update listener, the game's own
 * session listener, or both, looking both up on the GarbevanController singleton at every call so
 * a listener set later still gets events. onDisconnect first removes the leaving peer from the
 * current room, so the dashboard refresh that follows sees the smaller member list. onFailure
 * sends a synchronous processing timeout only to the dashboard and stops there. onMatchFinished
 * routes by MatchController state: internet matches go through the match manager, local ones go
 * straight to the game. onGameSessionClosed clears the nearby and UDP current rooms after telling
 * the game.
 */
package com.garbevan.ui.controller;

import static com.garbevan.devel.LogFilter.GAME_SESSION;

import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.Session;
import com.garbevan.devel.PNLog;

/**
 * Relays session events from the network layer to the two listeners held by GarbevanController: the
 * room update listener (the dashboard) and the game's own session listener. A forward is skipped
 * with a warning whenever that listener is not set.
 */
public class RoomControllerGameSessionListener implements GameSessionListener {

	@Override
	public void onAvailable(Session session) {
		PNLog.i(GAME_SESSION, "GameSessionListener.onAvailable()");
		GarbevanController garbevan = GarbevanController.getInstance();
		if (garbevan.getRoomUpdateListener() != null) {
			garbevan.getRoomUpdateListener().onUpdateRoomMembers();
		} else {
			PNLog.w(GAME_SESSION, "PNController didn't set RoomUpdateListener.");
		}
		if (garbevan.getGameSessionListener() != null) {
			garbevan.getGameSessionListener().onAvailable(session);
		} else {
			PNLog.w(GAME_SESSION, "GameApplication didn't set mGameSessionListener");
		}
	}

	@Override
	public void onDisconnect(Session session, Peer leftPeer) {
		PNLog.i(GAME_SESSION, "GameSessionListener.onDisconnect()");
		GarbevanController garbevan = GarbevanController.getInstance();
		Room room = garbevan.getCurrentRoom();
		room.removePeers(leftPeer.getAddress()+leftPeer.getUdpPort());
		
		
		// Removes only the first member whose user id matches the leaving peer's. The break ends
		// the loop right after remove(i), so the index shift that remove causes never affects the
		// scan.
		for (int i=0; i<room.getRoomMembers().size(); i++) {
			if (room.getRoomMembers().get(i).getUser().getUserId() == leftPeer.getUser().getUserId()) {
				room.getRoomMembers().remove(i);
				break;
			}
		}
		// This runs after both removals, so the dashboard rebuilds its list without the peer that
		// left.
		if (garbevan.getRoomUpdateListener() != null) {
			garbevan.getRoomUpdateListener().onUpdateRoomMembers();
		} else {
			PNLog.w(GAME_SESSION, "PNController didn't set RoomUpdateListener");
		}
		
		if (garbevan.getGameSessionListener() != null) {
			garbevan.getGameSessionListener().onDisconnect(session, leftPeer);
		} else {
			PNLog.w(GAME_SESSION, "GameApplication didn't set mGameSessionListener");
		}
	}

	@Override
	public void onFailure(Session session, Peer peer, String message) {
		PNLog.i(GAME_SESSION, "GameSessionListener.onFailure()");
		GarbevanController garbevan = GarbevanController.getInstance();
		if(message!= null){
			PNLog.i(GAME_SESSION,"message is "+message);
			// The message must match this text exactly. Any other message, or a null one, falls
			// through to the game listener below.
			if(message.equals("Synchronous processing timeout.")){
				if (garbevan.getRoomUpdateListener() != null) {
					garbevan.getRoomUpdateListener().onSynchronousProcessingTimeout();
				} else {
					PNLog.w(GAME_SESSION, "PNController didn't set RoomUpdateListener");
				}
				// Returning here means the game listener is never told about this timeout.
				return;
			}
		}
		
		if (garbevan.getGameSessionListener() != null) {
			garbevan.getGameSessionListener().onFailure(session, peer, message);
		} else {
			PNLog.w(GAME_SESSION, "GameApplication didn't set mGameSessionListener");
		}
	}

	@Override
	public void onGameSessionClosed() {
		if (GarbevanController.getInstance().getGameSessionListener() != null) {
			GarbevanController.getInstance().getGameSessionListener().onGameSessionClosed();
		}
		// Both rooms are cleared whether or not a game listener was set.
		GarbevanController.getInstance().getNearbyManager().setNearbyRoom(null);
		GarbevanController.getInstance().getUDPController().setCurrentRoom(null);
	}

	@Override
	public void onMatchFinished(GameSet gameSet) {
		GarbevanController garbevan = GarbevanController.getInstance();
		// In any state other than Internet or Local, the event is dropped without a log entry.
		if (MatchController.getState() == MatchController.MatchState.Internet) {
			PNLog.i(GAME_SESSION, "GameSessionListener.onFinishGameSession(). " + gameSet.toString());
			if (garbevan.getCurrentRoom() != null) {
				// Reports the result for the current room's id. MatchFinishListener gets this
				// listener, the controller and the game set, and it handles the manager's answer.
				garbevan.getMatchManager().finish(garbevan.getCurrentRoom().getRoomId(), gameSet, new MatchFinishListener(this, garbevan, gameSet));
			} else {
				PNLog.w(GAME_SESSION, "Current room not exist.");
			}
		} else if (MatchController.getState() == MatchController.MatchState.Local) {
			PNLog.i(GAME_SESSION, "GameSessionListener.onFinishGameSession(). ");
			if (garbevan.getGameSessionListener() != null) {
				garbevan.getGameSessionListener().onMatchFinished(gameSet);
			}
		}
	}

	@Override
	public void onReceive(Session session, byte[] data, Peer peer) {
		PNLog.i(GAME_SESSION, "GameSessionListener.onReceive(). from:"+peer.getAddress());
		GarbevanController garbevan = GarbevanController.getInstance();
		if (garbevan.getGameSessionListener() != null) {
			garbevan.getGameSessionListener().onReceive(session, data, peer);
		} else {
			PNLog.w(GAME_SESSION, "GameApplication didn't set mGameSessionListener");
		}
	}

	@Override
	public void onRestart(Session session) {
		PNLog.i(GAME_SESSION, "GameSessionListener.onRestart()");
		GarbevanController garbevan= GarbevanController.getInstance();
		if (garbevan.getGameSessionListener() != null) {
			garbevan.getGameSessionListener().onRestart(session);
		} else {
			PNLog.w(GAME_SESSION, "GameApplication didn't set mGameSessionListener");
		}
		
		/*forward the event indicating to start the game to webpage*/
		if(garbevan.getRoomUpdateListener()!=null){
			// Restart and start both send the dashboard onGameStart, after the game listener has
			// been told.
			garbevan.getRoomUpdateListener().onGameStart();
		} else {
			PNLog.w(GAME_SESSION, "PNController didn't set RoomUpdateListener");
		}
	}

	@Override
	public void onStart(Session session) {
		PNLog.i(GAME_SESSION, "GameSessionListener.onStart()");
		GarbevanController garbevan = GarbevanController.getInstance();
		if (garbevan.getGameSessionListener() != null) {
			garbevan.getGameSessionListener().onStart(session);
		} else {
			PNLog.w(GAME_SESSION, "GameApplication didn't set mGameSessionListener");
		}

		/*forward the event indicating to start the game to webpage*/
		if(garbevan.getRoomUpdateListener()!=null){
			garbevan.getRoomUpdateListener().onGameStart();
		} else {
			PNLog.w(GAME_SESSION, "PNController didn't set RoomUpdateListener");
		}
	}
}
