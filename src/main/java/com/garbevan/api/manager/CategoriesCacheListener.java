/*
 * Saves the categories JSON from a successful download under the "categories" key for the current
 * language. Every other callback keeps the behaviour inherited from NullGameManagerListener.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.api.util.Preferences;

final class CategoriesCacheListener extends NullGameManagerListener {

	private final Context context;
	final MasterManager manager;

	CategoriesCacheListener(MasterManager masterManager,
			Context context) {
		this.manager = masterManager;
		this.context = context;
	}

	public final void onGameCategoriesSuccess(String jsonData) {
		Preferences.saveJsonForCurrentLanguage(context, "categories", jsonData);
	}

}
