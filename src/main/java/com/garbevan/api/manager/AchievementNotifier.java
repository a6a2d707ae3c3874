/*
 * Shows one achievement notification when run, using the icon given at construction and the
 * achievement's title, value string and description. Because it is a Runnable, it can be handed to
 * a thread or handler so the notice is shown later.
 */
package com.garbevan.api.manager;

import android.graphics.drawable.Drawable;

import com.garbevan.Achievement;
import com.garbevan.GarbevanController;

final class AchievementNotifier implements Runnable {

	private final GarbevanController controller;
	private final Achievement achievement;
	private final Drawable icon;
	final AchievementIconLoader owner;

	AchievementNotifier(AchievementIconLoader loader,
			GarbevanController controller, Drawable drawable,
			Achievement achievement) {
		this.owner = loader;
		this.controller = controller;
		this.icon = drawable;
		this.achievement = achievement;
	}

	public final void run() {
		controller.getNotificationManager().show(icon, achievement.getTitle(),
				achievement.getValueString(), achievement.getDescription(),
				null);
	}

}
