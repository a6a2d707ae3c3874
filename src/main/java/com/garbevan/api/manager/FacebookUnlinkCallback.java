/*
 * Finishes a Facebook unlink. On success it clears the stored Facebook keys, resets the current
 * user's Facebook status, and saves the icon and user data. Success is reported to the separately
 * passed FacebookManagerListener, while completion goes through the base class's delegate.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.Preferences;

final class FacebookUnlinkCallback extends NullFacebookManagerListener {

	final FacebookManager manager;
	private final FacebookManagerListener listener;

	FacebookUnlinkCallback(FacebookManager manager,
			ManagerListener listener, FacebookManagerListener facebookListener) {
		super(listener);
		this.manager = manager;
		this.listener = facebookListener;
	}

	public final void onFacebookUnlinkSuccess(UserModel resultModel) {

		GarbevanController controller = GarbevanController.getInstance();
		controller.getInternalSettings().setFacebookKeys(null, null, null);

		User currentUser = controller.getCurrentUser();
		currentUser.resetFacebookStatus();
		controller.saveCurrentUserIcon();
		Preferences.saveCurrentUserData(controller.getAppContext(), currentUser);

		listener.onFacebookUnlinkSuccess(resultModel);
		delegateOnComplete();
	}

}
