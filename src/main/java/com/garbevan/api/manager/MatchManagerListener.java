/*
 * Receives the results of MatchManager start and finish requests.
 */
package com.garbevan.api.manager;

import com.garbevan.Match;

/**
 * Callbacks for MatchManager requests.
 */
public interface MatchManagerListener extends ManagerListener {

	public void onMatchStartSuccess();

	/**
	 * Built from the optional "match" object.
	 */
	public void onMatchFinishSuccess(Match match);

}
