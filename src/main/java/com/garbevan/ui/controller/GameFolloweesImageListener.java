/*
 * Finishes a game-show request once the followees' icon URLs are fetched. It stores the returned
 * followees on the game, serializes the game with status "ok" into the request's response, fires
 * the callback and notifies the outer listener's delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.Game;
import com.garbevan.api.manager.UserManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class GameFolloweesImageListener implements UserManager.getImageURLListUserListener {

	final GameShowListener outer;

	private final Game game;

	GameFolloweesImageListener(GameShowListener outer, Game game) {
		this.outer = outer;
		this.game = game;
	}

	@Override
	public void onComplete(final List followees) {
		game.setFollowees(followees);
		// callback for response.
		JSONObject json = new JSONObject();
		try {
			json.put("status", "ok");
			json.put("game", game.toJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outer.controller.request.response = json.toString();
		outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}
	
}
