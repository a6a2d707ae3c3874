/*
 * Finishes a Facebook link. On success it updates the current user from the returned model, sets
 * the Facebook icon URL, saves the icon and the user data, then notifies the delegate and
 * completes.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.Preferences;

final class FacebookLinkCallback extends NullFacebookManagerListener {

	final FacebookManager manager;
	private final GarbevanController controller;

	FacebookLinkCallback(FacebookManager manager,
			ManagerListener listener, GarbevanController controller) {
		super(listener);
		this.manager = manager;
		this.controller = controller;
	}

	public final void onFacebookLinkSuccess(UserModel resultModel) {

		// The user is updated and saved before the delegate hears of it, so the delegate already
		// sees the linked user. The delegate must be a FacebookManagerListener for the cast below.
		User currentUser = controller.getCurrentUser();
		currentUser.updateFieldsFromUserModel(resultModel);
		currentUser.setFacebookIconUrl();
		controller.saveCurrentUserIcon();
		Preferences.saveCurrentUserData(controller.getAppContext(), currentUser);

		((FacebookManagerListener) delegate)
				.onFacebookLinkSuccess(resultModel);
		delegateOnComplete();
	}

}
