package com.garbevan;

import android.content.Context;

/**
 * Gives background work (billing intents) the controller of the game. A controller needs the
 * game's Config, which only the game activity can give, so the controller is had only while the
 * game has one started (it then keeps its own login running); null means none could be had.
 */
public class GarbevanControllerBackground {

	private GarbevanControllerBackground() {}

	public static GarbevanController start(Context context) {
		return GarbevanController.getInstance();
	}
}
