/*
 * Gets an achievement's icon on whichever thread runs this task. It then posts an
 * AchievementNotifier to the app's main looper, handing over the icon, the achievement and this
 * loader.
 */
package com.garbevan.api.manager;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.garbevan.Achievement;
import com.garbevan.GarbevanController;

final class AchievementIconLoader implements Runnable {

    private final GarbevanController controller;
    private final Achievement achievement;
    
    AchievementIconLoader(GarbevanController controller, Achievement achievement) {
        this.controller = controller;
        this.achievement = achievement;
    }
    
    @Override
    public final void run() {
        Drawable icon = AchievementManager.getAchievementIcon(controller, achievement);
        // The Handler is bound to the main looper, so the notifier runs on the UI thread and not
        // on the thread that fetched the icon.
        Handler mainHandler = new Handler( controller.getAppContext().getMainLooper() );
        mainHandler.post( new AchievementNotifier(this, controller, icon, achievement) );
    }
}
