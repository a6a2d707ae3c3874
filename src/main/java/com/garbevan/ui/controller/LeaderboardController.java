/*
 * Routes leaderboard requests. scores parses the query parameters and asks GarbevanController for
 * scores through LeaderboardScoresListener, and ranks is forwarded to the generic asynchronous
 * request path.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;

import java.util.Map;

public class LeaderboardController extends NativeController {

	/*
	 * Leaderboard
	 */
	
	// /leaderboard/scores
	public void scores() {
		request.response = null;
		request.waitForServerResponse();

		Map<String, String> parameters = request.getParams();
		// An absent numeric parameter becomes -1. A present but non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		int leaderboard = (parameters.get("leaderboard") != null ? Integer.valueOf(parameters.get("leaderboard")).intValue() : -1); 
		String period = (parameters.get("period") != null ? parameters.get("period") : null);
		String among = (parameters.get("among") != null ? parameters.get("among") : null);
		String variant = null;
		int offset = (parameters.get("offset") != null ? Integer.valueOf(parameters.get("offset")).intValue() : -1); 
		int limit = (parameters.get("limit") != null ? Integer.valueOf(parameters.get("limit")).intValue() : -1);
		
		// TODO: should reverse property be 'among'?
		String reverse = (parameters.get("reverse") != null ? parameters.get("reverse") : among);
		
		GarbevanController controller = GarbevanController.getInstance();
		controller.getScores(	
				leaderboard, period, reverse, 
				offset, limit, variant,
				new LeaderboardScoresListener(this));
	}

	// /leaderboard/ranks
	public void ranks() {
		asyncRequest("/leaderboard/ranks");
	}
}
