/*
 * Each public request builds a parameter list that starts with the current session id, adds the
 * game id where needed, and runs a GameTask through the controller's HTTPService. The task then
 * chooses the listener callback by comparing its stored path. Game show and revision replies are
 * parsed here, while master-data replies reach the listener as raw text. getLobbyFromId instead
 * searches the lobbies MasterManager already holds.
 */
package com.garbevan.api.manager;

import com.garbevan.Game;
import com.garbevan.GarbevanController;
import com.garbevan.Lobby;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.GarbevanTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game's details and its master data. Master data replies are handed over as their raw
 * text, which MasterManager caches.
 */
public class GameManager {

	/**
	 * @return the lobby of the master data with this id, or null.
	 */
	public static Lobby getLobbyFromId(int lobbyId) {
		// When MasterManager holds no lobby list, or no lobby has the id, the result is null; ids
		// are compared as ints and the first match wins.
		List lobbies = MasterManager.getInstance().getLobbies();
		if (lobbies != null) {
			for (Iterator iter = lobbies.iterator(); iter.hasNext();) {
				Lobby lobby = (Lobby) iter.next();
				if (lobby.getId() == lobbyId) {
					return lobby;
				}
			}
		}
		return null;
	}

	/**
	 * The theme of the web UI, which names themes/&lt;name&gt; and manifests/&lt;name&gt;.manifest.
	 */
	public String getThemeName() {
		return MasterManager.getInstance().getTheme();
	}

	public void gameShow(String gameId, GameManagerListener listener) {
		List params = sessionParams();
		params.add(new BasicNameValuePair("game", gameId));
		request("/game/show", params, listener);
	}

	public void getGameRevision(GameManagerListener listener) {
		request("/game/revision", sessionParams(), listener);
	}

	public void lobbies(GameManagerListener listener) {
		request("/game/lobbies", sessionParams(), listener);
	}

	public void leaderboards(GameManagerListener listener) {
		request("/game/leaderboards", sessionParams(), listener);
	}

	public void achievements(GameManagerListener listener) {
		request("/game/achievements", sessionParams(), listener);
	}

	public void items(GameManagerListener listener) {
		request("/game/items", sessionParams(), listener);
	}

	public void categories(GameManagerListener listener) {
		request("/game/categories", sessionParams(), listener);
	}

	public void grades(GameManagerListener listener) {
		request("/game/grades", sessionParams(), listener);
	}

	public void merchandises(String gameId, GameManagerListener listener) {
		List params = sessionParams();
		params.add(new BasicNameValuePair("game", gameId));
		request("/game/merchandises", params, listener);
	}

	private List sessionParams() {
		List params = new ArrayList();
		// Read on each call, so every request carries the session that was current when it was
		// made.
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		return params;
	}

	private void request(String api, List params, GameManagerListener listener) {
		HTTPService service = GarbevanController.getInstance().getHttpService();
		new GameTask(service, api, listener).execute(params);
	}

	/**
	 * Hands each reply to the callback of its path.
	 */
	private static final class GameTask extends GarbevanTask {

		GameTask(HTTPService httpService, String api, GameManagerListener listener) {
			// Passes false as GarbevanTask's fourth argument, where ItemManager's ItemsTask passes
			// true.
			super(httpService, api, listener, false);
		}

		@Override
		protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
			GameManagerListener listener = (GameManagerListener) mListener;
			// Paths are compared against the same literals the request methods use, so a new
			// endpoint needs both a request method and a branch here.
			if (mApi.equals("/game/show")) {
				listener.onGameShowSuccess(new Game(json.getJSONObject("game")));
			} else if (mApi.equals("/game/revision")) {
				// Each key of "revisions" becomes an Integer entry; for example
				// {"revisions":{"items":3,"grades":1}} yields items=3 and grades=1. getInt throws
				// JSONException on a non-numeric value, and that exception leaves this method.
				JSONObject revisions = json.getJSONObject("revisions");
				HashMap revisionMap = new HashMap();
				for (Iterator keys = revisions.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					revisionMap.put(key, Integer.valueOf(revisions.getInt(key)));
				}
				listener.onGameRevisionSuccess(revisionMap);
			} else if (mApi.equals("/game/lobbies")) {
				// The unparsed originalJson is passed instead of json, so the reply text is handed
				// on exactly as received.
				listener.onGameLobbiesSuccess(originalJson);
			} else if (mApi.equals("/game/leaderboards")) {
				listener.onGameLeaderboardsSuccess(originalJson);
			} else if (mApi.equals("/game/achievements")) {
				listener.onGameAchievementsSuccess(originalJson);
			} else if (mApi.equals("/game/items")) {
				listener.onGameItemsSuccess(originalJson);
			} else if (mApi.equals("/game/categories")) {
				listener.onGameCategoriesSuccess(originalJson);
			} else if (mApi.equals("/game/grades")) {
				listener.onGameGradesSuccess(originalJson);
			} else {
				// Any path not matched above ends here; /game/merchandises is the only request
				// path left, and a new path without its own branch would be reported as
				// merchandises.
				listener.onGameMerchandisesSuccess(originalJson);
			}
		}
	}

}
