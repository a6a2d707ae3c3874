/*
 * Saves the grades JSON from a successful download under the "grades" key for the current
 * language. Unlike the achievements, items and leaderboards listeners, it clears no pre-cache.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.api.util.Preferences;

final class GradesCacheListener extends NullGameManagerListener {

	private final Context context;
	final MasterManager manager;

	GradesCacheListener(MasterManager masterManager, Context context) {
		this.manager = masterManager;
		this.context = context;
	}

	@Override
	public final void onGameGradesSuccess(String jsonData) {
		Preferences.saveJsonForCurrentLanguage(context, "grades", jsonData);
	}

}
