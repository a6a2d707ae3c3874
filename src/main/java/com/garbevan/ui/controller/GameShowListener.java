/*
 * On a successful game fetch, asks the user manager to resolve icon URLs for the game's followees.
 * GameFolloweesImageListener then builds the response, so the request is completed there rather
 * than here.
 */
package com.garbevan.ui.controller;

import com.garbevan.Game;
import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullGameManagerListener;

import java.util.List;

final class GameShowListener extends NullGameManagerListener {

	final GameController controller;

	GameShowListener(GameController controller, ManagerListener delegate) {
		super(delegate);
		this.controller = controller;
	}

	
	@Override
	public void onGameShowSuccess(Game game) {
		final List followees = game.getFollowees();
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.getUserManager().getImageURLForListUser(followees, new GameFolloweesImageListener(this, game));
	}
	
	
}
