/*
 * Saves the items JSON from a successful download under the "items" key for the current language,
 * then sets the manager's itemsFromPreCache to null.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.api.util.Preferences;

final class ItemsCacheListener extends NullGameManagerListener {

	private final Context context;
	final MasterManager manager;

	ItemsCacheListener(MasterManager masterManager, Context context) {
		this.manager = masterManager;
		this.context = context;
	}

	@Override
	public final void onGameItemsSuccess(String jsonData) {
		Preferences.saveJsonForCurrentLanguage(context, "items", jsonData);
		manager.itemsFromPreCache = null;
	}

}
