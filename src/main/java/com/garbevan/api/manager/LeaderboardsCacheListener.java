/*
 * Saves the leaderboards JSON from a successful download under the "leaderboards" key for the
 * current language, then sets the manager's leaderboardsFromPreCache to null. Every other callback
 * keeps NullGameManagerListener's behaviour.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.api.util.Preferences;

final class LeaderboardsCacheListener extends NullGameManagerListener {

	private final Context context;
	final MasterManager manager;

	LeaderboardsCacheListener(MasterManager masterManager,
			Context context) {
		this.manager = masterManager;
		this.context = context;
	}

	@Override
	public final void onGameLeaderboardsSuccess(String jsonData) {
		Preferences.saveJsonForCurrentLanguage(context, "leaderboards", jsonData);
		manager.leaderboardsFromPreCache = null;
	}

}
