/*
 * Serves game data to the web UI. Master data such as leaderboards, achievements and items comes
 * synchronously as JSON strings from MasterManager. show and lobbies keep the request waiting for
 * a listener or callback. find_random is forwarded to the generic asynchronous request path.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.MasterManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Map;

public class GameController extends NativeController {
	
	// /game/show
	public void show() {
		request.waitForServerResponse();
		
		GarbevanController controller = GarbevanController.getInstance();
		Map<String, String> parameters = request.getParams();
		// The conditional just returns the parameter, so a null game id is passed straight to
		// getGame.
		String gameID = ( parameters.get( "game" ) == null ? null : parameters.get( "game" ) );
		controller.getGame( gameID, new GameShowListener(this, request.defaultManagerListener) );
	}

	// /game/lobbies
	public void lobbies() {
		request.waitForServerResponse();
		GarbevanController controller = GarbevanController.getInstance();
		if (controller != null) {
			// Lobbies come from the server only for an Internet match on a connected network. A
			// Local, Waiting or None state, or no network, uses MasterManager's JSON and answers
			// at once.
			if (MatchController.getState() == MatchController.MatchState.Internet && controller.isConnectedToNetwork()) {
				PNLog.d(LogFilter.NETWORK_MATCH, "get lobbies information from PN Server.");
				controller.getGameManager().lobbies( new GameLobbiesCallback(this, request.defaultManagerListener) );
			} else {
				PNLog.d(LogFilter.NETWORK_MATCH, "get lobbies information from Master Manager.");
				request.response = MasterManager.getInstance().getLobbiesAtJSONString();
				request.performCallback();
			}
		} else {
			request.setAsError();
			request.performCallback();
		}
		

	}
	
	// /game/find_random
	public void find_random() {
		asyncRequest("/game/find_random");
	}
	
	
	// /game/leaderboards
	public void leaderboards() {
		// These handlers set response without calling waitForServerResponse, so the answer is
		// returned synchronously.
		request.response = MasterManager.getInstance().getLeaderboardsAtJSONString();
	}
	
	// /game/achievements
	public void achievements() {
		request.response = MasterManager.getInstance().getAchievementsAtJSONString();
	}
	
	// /game/categories
	public void categories() {
		request.response = MasterManager.getInstance().getCategoriesAtJSONString();
	}
	
	// /game/items
	public void items() {
		request.response = MasterManager.getInstance().getItemsAtJSONString();
	}
	
	// /game/merchandises
	public void merchandises() {
		request.response = MasterManager.getInstance().getMerchandisesAtJSONString();
	}
	
	// /game/grades
	public void grades() {
		request.response = MasterManager.getInstance().getGradesAtJSONString();
	}
}
