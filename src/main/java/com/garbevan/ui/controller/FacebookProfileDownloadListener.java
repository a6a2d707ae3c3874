/*
 * Sets the new user name from a downloaded Facebook profile, then finishes the request. The name
 * comes from "username", then from "first_name", and otherwise is "Player" followed by the user
 * id. A download failure or unparsable JSON also takes that default. In every case the home screen
 * is loaded and the request completed as OK straight after the name update is issued; the update's
 * own reply goes to UserNameUpdateListener.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.http.HTTPDownload;
import com.garbevan.api.networklmpl.http.HttpFailureException;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookProfileDownloadListener implements HTTPDownload.downloadJSONFromURLInBackgroundListener {

	final FacebookLinkRequestListener outer;

	private final GarbevanController garbevan;

	FacebookProfileDownloadListener(FacebookLinkRequestListener outer, GarbevanController garbevan) {
		this.outer = outer;
		this.garbevan = garbevan;
	}

	/**
	 * This method is package-visible so UserNameUpdateListener can retry with this name when the
	 * chosen one already exists. A user id of 42 gives "Player42".
	 */
	void useDefaultUserName() {
		final long userId = garbevan.getCurrentUser().getUserId();
		saveUserName("Player" + userId);
	}
	
	private void saveUserName(String username) {
		garbevan.updateUserName(username, new UserNameUpdateListener(this, outer.delegate));
	}

	@Override
	public void onFailure(HttpFailureException e) {
		useDefaultUserName();
		// The three-step outer chain goes back through FacebookLinkRequestListener and
		// FacebookGuestSessionListener to the FacebookLoginCancelSwitchListener that owns the
		// controller.
		outer.outer.outer.controller.loadHomeScreen(outer.outer.outer.controller.request);
		outer.outer.outer.controller.request.setAsOk();
		outer.outer.outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			boolean hasUserNameKey = json.has("username");
			boolean hasFirstNameKey = json.has("first_name");
			if (hasUserNameKey) {
				String name = json.getString("username");
				saveUserName(name);
			} else if (hasFirstNameKey) {
				String name = json.getString("first_name");
				saveUserName(name);
			} else {
				useDefaultUserName();
			}
		} catch (JSONException e) {
			useDefaultUserName();
		}
		// These steps sit outside the try block, so they run whichever naming branch was taken.
		outer.outer.outer.controller.loadHomeScreen(outer.outer.outer.controller.request);
		outer.outer.outer.controller.request.setAsOk();
		outer.outer.outer.controller.request.performCallback();
		outer.delegateOnComplete();
	}
}
