/*
 * Saves the lobbies JSON from a successful download under the "lobbies" key for the current
 * language. No pre-cache field on the manager is touched.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.api.util.Preferences;

final class LobbiesCacheListener extends NullGameManagerListener {

	private final Context context;
	final MasterManager manager;

	LobbiesCacheListener(MasterManager masterManager, Context context) {
		this.manager = masterManager;
		this.context = context;
	}

	@Override
	public final void onGameLobbiesSuccess(String jsonData) {
		Preferences.saveJsonForCurrentLanguage(context, "lobbies", jsonData);
	}

}
