package com.garbevan.api.manager;

import java.util.List;

/**
 * Callbacks for AchievementManager requests.
 */
public interface AchievementManagerListener extends ManagerListener {

	/**
	 * Called when the unlock request was accepted by the server.
	 */
	public void onAchievementUnlockSuccess();

	/**
	 * Called with the list of unlocked Achievement objects.
	 */
	public void onAchievementUnlocksSuccess(List achievements);

}
