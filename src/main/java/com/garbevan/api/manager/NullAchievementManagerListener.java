package com.garbevan.api.manager;

import java.util.List;

/**
 * Ignores achievement results; on success it only tells the delegate, if any, that it is complete.
 */
public class NullAchievementManagerListener extends NullManagerListener implements AchievementManagerListener {

	public NullAchievementManagerListener() { super(false); }
	public NullAchievementManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullAchievementManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onAchievementUnlockSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onAchievementUnlocksSuccess(List achievements) {
		delegateOnComplete();
	}

}
