/*
 * Saves the merchandises JSON from a successful download under the "merchandises" key for the
 * current language, and leaves the manager's state unchanged.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.api.util.Preferences;

final class MerchandisesCacheListener extends NullGameManagerListener {

	private final Context context;
	final MasterManager manager;

	MerchandisesCacheListener(MasterManager masterManager,
			Context context) {
		this.manager = masterManager;
		this.context = context;
	}

	@Override
	public final void onGameMerchandisesSuccess(String jsonData) {
		Preferences.saveJsonForCurrentLanguage(context, "merchandises", jsonData);
	}

}
