package com.garbevan.ui.controller;

import java.util.Map;

public class MatchController extends NativeController {
	private static final String LOGTAG = "matchController";
	private static final String INTERNET_MATCH = "internet";
	private static final String LOCAL_MATCH = "local";
	private static final String WAITING = "waiting";
	
	/**
	 * This is static, so it is shared by all instances. It is None until set_match_type first
	 * runs, as the room selectors switch on it.
	 */
	public static MatchState mState = MatchState.None;
	
	public static MatchState getState() {
		return mState;
	}
	
	public enum MatchState { None, Internet, Local, Waiting }
	
	public void set_match_type() {
		Map<String, String> parameters = request.getParams();
		String matchType = parameters.get("match_type");
		// The state is reset before parsing. A missing or invalid match_type leaves it as None.
		mState = MatchState.None;
		if(matchType == null) {
			// Do nothing
			request.setAsOk();
			return;
		} else if(matchType.equals(INTERNET_MATCH)) {
			mState = MatchState.Internet;
		} else if(matchType.equals(LOCAL_MATCH)) {
			mState = MatchState.Local;
		} else if(matchType.equals(WAITING)) {
			mState = MatchState.Waiting;
		} else {
			// Otherwise, it's illegal
			request.setAsError();
			return;
		}
		request.setAsOk();
	}
}
