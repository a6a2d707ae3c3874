package com.garbevan.api.manager;

import com.garbevan.Match;

/**
 * Ignores match results; on success it only tells the delegate, if any, that it is complete.
 */
public class NullMatchManagerListener extends NullManagerListener implements MatchManagerListener {

	public NullMatchManagerListener() { super(false); }
	public NullMatchManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullMatchManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onMatchStartSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onMatchFinishSuccess(Match match) {
		delegateOnComplete();
	}

}
