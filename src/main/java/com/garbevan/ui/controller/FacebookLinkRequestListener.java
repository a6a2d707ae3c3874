/*
 * After a guest account is linked to Facebook, fetches the Facebook "me" profile with the stored
 * token and hands the result to FacebookProfileDownloadListener, which sets the user name and
 * finishes the request. Only link success is overridden here; other events fall to the inherited
 * handling.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.api.networklmpl.http.models.UserModel;

final class FacebookLinkRequestListener extends NullFacebookManagerListener {

	final FacebookGuestSessionListener outer;

	private final GarbevanController garbevan;
	private final String facebookKey;

	FacebookLinkRequestListener(FacebookGuestSessionListener outer, ManagerListener delegate, GarbevanController garbevan, String facebookKey) {
		super(delegate);
		this.outer = outer;
		this.garbevan = garbevan;
		this.facebookKey = facebookKey;
	}

	@Override
	public void onFacebookLinkSuccess(UserModel model) {
		FacebookProfileDownloadListener listener =
				new FacebookProfileDownloadListener(this, garbevan);
		garbevan.getFacebookManager().requestWithOptions(
				"me", facebookKey, listener);
	}
	
	
}
