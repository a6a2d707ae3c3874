/*
 * Accepts UserManagerListener results without using them: every success callback, whether it
 * carries a user list, one user, or nothing, discards it and calls delegateOnComplete; failure
 * callbacks are inherited from NullManagerListener.
 */
package com.garbevan.api.manager;

import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.UserModel;

import java.util.List;

/**
 * Ignores every user success result and only tells the delegate, if any, that it is complete.
 */
public class NullUserManagerListener extends NullManagerListener implements UserManagerListener {

	/**
	 * Same as passing false for useGarbevanListener.
	 */
	public NullUserManagerListener() { super(false); }
	public NullUserManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	/**
	 * delegate is the listener delegateOnComplete reports to.
	 */
	public NullUserManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onUserBlockeesSuccess(List users) {
		delegateOnComplete();
	}

	@Override
	public void onUserFindBySocialSuccess(List users) {
		delegateOnComplete();
	}

	@Override
	public void onUserFollowSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onUserUnfollowSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onUserFollowersSuccess(List users) {
		delegateOnComplete();
	}

	@Override
	public void onUserFolloweesSuccess(List users) {
		delegateOnComplete();
	}

	@Override
	public void onUserSearchSuccess(List users) {
		delegateOnComplete();
	}

	/**
	 * Both the user and relatedGames are dropped.
	 */
	@Override
	public void onUserShowSuccess(User user, List relatedGames) {
		delegateOnComplete();
	}

	@Override
	public void onUserUpdateSuccess(UserModel user) {
		delegateOnComplete();
	}

	@Override
	public void onUserSecureSuccess(UserModel user) {
		delegateOnComplete();
	}

	/**
	 * step is ignored, so the funnel call ends with completion only.
	 */
	@Override
	public void onUserTrackFunnelSuccess(String step) {
		delegateOnComplete();
	}

}
