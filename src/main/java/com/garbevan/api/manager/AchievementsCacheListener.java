/*
 * Caches a fresh achievements download. On success it sets the manager's achievementsFromPreCache
 * to null and then saves the JSON under the "achievements" key for the current language.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.api.util.Preferences;

final class AchievementsCacheListener extends NullGameManagerListener {

	private final Context context;
	final MasterManager manager;

	AchievementsCacheListener(MasterManager masterManager,
			Context context) {
		this.manager = masterManager;
		this.context = context;
	}

	@Override
	public final void onGameAchievementsSuccess(String jsonData) {
		manager.achievementsFromPreCache = null;
		Preferences.saveJsonForCurrentLanguage(context, "achievements", jsonData);
	}

}
