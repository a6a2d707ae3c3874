package com.garbevan.api.manager;

import com.garbevan.User;

import java.util.Iterator;
import java.util.List;

/**
 * Works through the found users and follows only those not yet followed.
 */
final class TwitterFollowListener extends NullUserManagerListener {

	final TwitterImportFriendsTask importTask;
	
	private final TwitterManagerListener listener;
	private final UserManager userManager;
	private List users;
	
	TwitterFollowListener(TwitterImportFriendsTask importTask, ManagerListener bypass, TwitterManagerListener callback, UserManager userManager) {
		super(bypass);
        this.importTask = importTask;
		this.listener = callback;
		this.userManager = userManager;
	}

	@Override
	public final void onUserFindBySocialSuccess(List users) {
		this.users = users;
		// Filters the list in place. Null users and users already followed are removed.
		Iterator iter = users.iterator();
		while (iter.hasNext()) {
			User user = (User) iter.next();
			if (user != null && ! user.isFollowing()) {
				// Not followed.
			} else {
				iter.remove();
			}
		}
		// Nothing left to follow, so the import is reported as done.
		if (users.size() == 0) {
			listener.onTwitterImportGraphSuccess();
            delegateOnComplete();
		} else {
			// The first remaining user is removed and followed with this listener, whose
			// onUserFollowSuccess goes on with the rest.
			String username = ((User) users.get(0)).getUsername();
			users.remove(0);
			userManager.follow(username, this);
		}
	}

	/**
	 * Goes on with the users that are left.
	 */
	@Override
	public final void onUserFollowSuccess() {
		onUserFindBySocialSuccess(users);
	}
}
