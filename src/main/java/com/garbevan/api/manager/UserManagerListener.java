package com.garbevan.api.manager;

import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.UserModel;

import java.util.List;

/**
 * Callbacks for UserManager requests, one success method per task. Every List holds User objects.
 */
public interface UserManagerListener extends ManagerListener {

	public void onUserBlockeesSuccess(List users);

	/**
	 * The list is mutable; receivers may remove entries.
	 */
	public void onUserFindBySocialSuccess(List users);

	public void onUserFollowSuccess();

	public void onUserUnfollowSuccess();

	public void onUserFollowersSuccess(List users);

	public void onUserFolloweesSuccess(List users);

	public void onUserSearchSuccess(List users);

	public void onUserShowSuccess(User user, List relatedGames);

	public void onUserUpdateSuccess(UserModel user);

	public void onUserSecureSuccess(UserModel user);

	/**
	 * @param step the funnel step the server recorded.
	 */
	public void onUserTrackFunnelSuccess(String step);

}
