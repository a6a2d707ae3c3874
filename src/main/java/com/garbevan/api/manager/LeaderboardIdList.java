/*
 * A read-only list view that looks up each leaderboard's id on every get. Because it copies
 * nothing, it follows any change to the backing list.
 */
package com.garbevan.api.manager;

import com.garbevan.Leaderboard;

import java.util.AbstractList;
import java.util.List;

final class LeaderboardIdList extends AbstractList {

	LeaderboardIdList(List leaderboards) {
		this.leaderboards = leaderboards;
	}

	public final Object get(int i) {
		return ((Leaderboard) leaderboards.get(i)).getLeaderboardId();
	}

	public final int size() {
		return leaderboards.size();
	}

	private final List leaderboards;
}
